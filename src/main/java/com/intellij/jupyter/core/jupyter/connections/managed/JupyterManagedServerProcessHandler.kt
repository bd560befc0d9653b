package com.intellij.jupyter.core.jupyter.connections.managed

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key

/** The process of a managed Jupyter server; it keeps the server's error output for error reports. */
class JupyterManagedServerProcessHandler(commandLine: GeneralCommandLine) : OSProcessHandler(commandLine) {
  /**
   * Every access is under synchronized(errorLines), as output events and collectErrorData can run
   * on different threads.
   */
  private val errorLines = ArrayDeque<String>()

  init {
    addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (!ProcessOutputType.isStderr(outputType)) return
        synchronized(errorLines) {
          // Trailing line breaks are trimmed, so joining with "\n" does not double them.
          errorLines.addLast(event.text.trimEnd())
          // Keeps the last MAX_LINES entries: adding the 51st drops the oldest. An entry is one
          // output event, which may hold more than one line.
          if (errorLines.size > MAX_LINES) errorLines.removeFirst()
        }
      }
    })
    addProcessListener(ServerOutputListener())
  }

  /** The last lines the server wrote to stderr, or null when it wrote none. */
  fun collectErrorData(): String? = synchronized(errorLines) { errorLines.joinToString("\n").ifBlank { null } }

  private companion object {
    const val MAX_LINES = 50
  }
}
