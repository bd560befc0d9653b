// Stand-in for the host IDE's command line of a process to start, so that the plug-in runs outside the IDE.
package com.intellij.execution.configurations

import java.io.File

open class GeneralCommandLine(command: List<String>) {
  val exePath: String = command.first()
  val parametersList: List<String> = command.drop(1)
  val environment: MutableMap<String, String> = mutableMapOf()
  var workDirectory: File? = null
    private set

  constructor(vararg command: String) : this(command.toList())

  fun withWorkDirectory(path: String?): GeneralCommandLine = apply { workDirectory = path?.let { File(it) } }

  fun withEnvironment(env: Map<String, String>): GeneralCommandLine = apply { environment += env }

  /**
   * A start failure throws IOException here; the host's class throws ExecutionException.
   */
  fun createProcess(): Process = ProcessBuilder(listOf(exePath) + parametersList)
    .apply { workDirectory?.let { directory(it) }; environment().putAll(this@GeneralCommandLine.environment) }
    .start()
}
