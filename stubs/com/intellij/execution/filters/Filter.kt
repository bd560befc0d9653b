// Stand-in for the host IDE's console filter, so that the plug-in runs outside the IDE.
package com.intellij.execution.filters

fun interface Filter {
  /** Where [line] (ending at [entireLength] in the console) is highlighted, or null. */
  fun applyFilter(line: String, entireLength: Int): Result?

  class Result(val highlightStartOffset: Int, val highlightEndOffset: Int)
}
