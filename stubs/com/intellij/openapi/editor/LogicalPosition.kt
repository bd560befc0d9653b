// Stand-in for the host IDE's logical (line, column) editor position, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

data class LogicalPosition(@JvmField val line: Int, @JvmField val column: Int) : Comparable<LogicalPosition> {
  override fun compareTo(other: LogicalPosition): Int = compareValuesBy(this, other, { it.line }, { it.column })
}
