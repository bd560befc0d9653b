// Stand-in for the host IDE's visual (line, column) editor position, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

data class VisualPosition(@JvmField val line: Int, @JvmField val column: Int) : Comparable<VisualPosition> {
  override fun compareTo(other: VisualPosition): Int = compareValuesBy(this, other, { it.line }, { it.column })
}
