// Stand-in for the host IDE's console content kinds, so that the plug-in runs outside the IDE.
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

/** A kind of console text; a coloured one is named by its SGR code (e.g. "\u001b[31m"). */
class ConsoleViewContentType(val name: String, val isError: Boolean = false) {
  override fun toString(): String = name

  companion object {
    @JvmField val NORMAL_OUTPUT: ConsoleViewContentType = ConsoleViewContentType("NORMAL_OUTPUT")
    @JvmField val ERROR_OUTPUT: ConsoleViewContentType = ConsoleViewContentType("ERROR_OUTPUT", true)
    @JvmField val SYSTEM_OUTPUT: ConsoleViewContentType = ConsoleViewContentType("SYSTEM_OUTPUT")
    private val coloured = ConcurrentHashMap<String, ConsoleViewContentType>()

    @JvmStatic
    fun getConsoleViewType(key: Key<*>): ConsoleViewContentType = when {
      key == ProcessOutputType.STDOUT -> NORMAL_OUTPUT
      key == ProcessOutputType.STDERR -> ERROR_OUTPUT
      key == ProcessOutputType.SYSTEM -> SYSTEM_OUTPUT
      else -> coloured.getOrPut(key.toString()) { ConsoleViewContentType(key.toString(), ProcessOutputType.isStderr(key)) }
    }
  }
}
