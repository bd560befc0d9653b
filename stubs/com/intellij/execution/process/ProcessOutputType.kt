// Stand-in for the host IDE's process output kinds, so that the plug-in runs outside the IDE.
package com.intellij.execution.process

import com.intellij.openapi.util.Key

/** A stream kind (stdout, stderr, system), or a coloured variant of one ([baseOutputType]). */
class ProcessOutputType(name: String, private val base: ProcessOutputType? = null) : Key<Any>(name) {
  val baseOutputType: ProcessOutputType get() = base ?: this

  companion object {
    @JvmField val STDOUT: ProcessOutputType = ProcessOutputType("stdout")
    @JvmField val STDERR: ProcessOutputType = ProcessOutputType("stderr")
    @JvmField val SYSTEM: ProcessOutputType = ProcessOutputType("system")

    @JvmStatic
    fun isStderr(key: Key<*>): Boolean = key is ProcessOutputType && key.baseOutputType == STDERR
  }
}
