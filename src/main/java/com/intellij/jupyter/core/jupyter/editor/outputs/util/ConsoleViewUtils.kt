/*
 * Keeps a console view showing a list of strings by printing only how the new list differs from
 * the one shown last, which is stored on the view under OLD_STRINGS_KEY. setContent compares the
 * two lists, calculateLinesToAppend turns the difference into text pieces with carriage returns,
 * backspaces and newlines, and printLine runs each piece through a shared ANSI decoder before
 * printing. It must run on the event dispatch thread, and it records the new list only after
 * printing and flushing.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.util

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.softwrap.EmptySoftWrapPainter
import com.intellij.openapi.ui.putUserData
import com.intellij.openapi.util.Key
import com.intellij.util.concurrency.ThreadingAssertions

private val OLD_STRINGS_KEY = Key<List<String>>("OLD_STRINGS_KEY")
var ConsoleViewImpl.oldStrings: List<String>
  get() {
    // When no list is stored yet, an empty list is stored and returned, so the first comparison
    // starts from nothing.
    return getClientProperty(OLD_STRINGS_KEY) as? List<String> ?: emptyList<String>().also {
      oldStrings = it
    }
  }
  set(value) {
    putUserData(OLD_STRINGS_KEY, value)
  }

/**
 * One decoder serves every console and is created on first use.
 */
private val decoder by lazy { AnsiEscapeDecoder() }

fun ConsoleViewImpl.printLine(line: String, processOutputType: ProcessOutputType) {
  // The decoder splits the line into runs and calls the lambda once per run with that run's ANSI
  // attributes.
  decoder.escapeText(line, processOutputType) { text, attributes ->
    val attr = if (JupyterSettings.getInstance().allowASCIIColoringInErrorOutputs || processOutputType != ProcessOutputType.STDERR) {
      attributes
    } else {
      processOutputType
    }

    val consoleViewType = ConsoleViewContentType.getConsoleViewType(attr)
    this.print(text, consoleViewType)
  }
}

private fun ConsoleViewImpl.printLines(lines: List<String>, processOutputType: ProcessOutputType) {
  lines.forEach {
    printLine(it, processOutputType)
  }
}

fun ConsoleViewImpl.setContent(strings: List<String>, processOutputType: ProcessOutputType = ProcessOutputType.STDOUT) {
  ThreadingAssertions.assertEventDispatchThread()
  // Equal lists print nothing and leave the view and stored list untouched.
  if (oldStrings == strings) {
    return
  }
  val newLines = calculateLinesToAppend(oldStrings, strings)
  printLines(newLines, processOutputType)
  // The soft wrap painter is replaced with an empty one so no wrap markers are drawn, then
  // deferred text is pushed into the editor.
  ApplicationManager.getApplication().runWriteIntentReadAction<Unit, Throwable> {
    val editor = this.editor as? EditorImpl
    editor?.softWrapModel?.setSoftWrapPainter(EmptySoftWrapPainter.INSTANCE)
    flushDeferredText()
  }
  // oldStrings still holds the previous list here, so scrolling to the top happens only when the
  // console was filled for the first time.
  if (oldStrings.isEmpty()) {
    this.scrollTo(0)
  }
  oldStrings = strings.toList()
}

/**
 * Skips the common prefix of equal strings, emits carriage returns for surplus old strings,
 * rewrites the first differing string in place, then appends the rest of the new strings.
 */
private fun calculateLinesToAppend(currentLines: List<String>, newLines: List<String>): List<String> {
  if (currentLines.isEmpty()) {
    return newLines.filterLastNewLine()
  }
  var i = 0
  val limit = minOf(currentLines.size, newLines.size)
  while (i < limit && currentLines[i] == newLines[i]) {
    ++i
  }
  val result = mutableListOf<String>()
  // True when both lists hold a string at i, so that old string is patched rather than counted for
  // removal.
  val haveLineToUpdate = i < currentLines.size && i < newLines.size
  if (i < currentLines.size) {
    // Example: 5 old strings, i = 2 and a line to update give 5 - 2 - 1 = 2 carriage returns.
    val countOfLinesToRemove = currentLines.size - i - (if (haveLineToUpdate) 1 else 0)
    if (countOfLinesToRemove > 0) {
      result.add("\r".repeat(countOfLinesToRemove))
    }
  }
  if (haveLineToUpdate) {
    result.add(calculateLineUpdate(currentLines[i], newLines[i]))
  }
  if (i < newLines.size) {
    // Added even when no new strings follow, in which case the trailing-newline filter removes it
    // again.
    result.add("\n")
    result.addAll(newLines.subList(i + if (haveLineToUpdate) 1 else 0, newLines.size))
  }
  return result.filterLastNewLine()
}

/**
 * Callers only use this on a non-empty list whose last string ends with the removed symbols, so
 * last() cannot fail.
 */
private fun List<String>.dropLastSymbolsInLastLine(symbolsCount: Int): List<String> {
  return if (last().length == symbolsCount) {
    dropLast(1)
  }
  else {
    dropLast(1) + last().dropLast(symbolsCount)
  }
}

/**
 * Removes at most one trailing "\r\n" or "\n", then at most one "\r", from the last string:
 * "x\r\r\n" becomes "x". An empty list is returned unchanged.
 */
private fun List<String>.filterLastNewLine(): List<String> {
  var result = this
  result = when {
    result.lastOrNull()?.endsWith("\r\n") == true -> result.dropLastSymbolsInLastLine(2)
    result.lastOrNull()?.endsWith("\n") == true -> result.dropLastSymbolsInLastLine(1)
    else -> result
  }
  result = when {
    result.lastOrNull()?.endsWith("\r") == true -> result.dropLastSymbolsInLastLine(1)
    else -> result
  }
  return result
}

/**
 * Returns text that turns first into second. If the common prefix is under half of first, it
 * returns "\r" plus all of second; otherwise it returns backspaces plus the tail. Example:
 * "progress 50%" to "progress 60%" shares 9 characters, 9 ≥ 6, giving 3 backspaces plus "60%".
 */
private fun calculateLineUpdate(first: String, second: String): String {
  if (first.isEmpty()) {
    return second
  }
  val limit = minOf(first.length, second.length)
  var differentSymbolIndex = 0
  while (differentSymbolIndex < limit && first[differentSymbolIndex] == second[differentSymbolIndex]) {
    ++differentSymbolIndex
  }
  return if (differentSymbolIndex < first.length / 2) {
    // simple update
    "\r" + second
  }
  else {
    "\u0008".repeat(first.length - differentSymbolIndex) + second.substring(differentSymbolIndex)
  }
}
