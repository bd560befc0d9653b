/*
 * Appends streamed text to a Jupyter line array the way a terminal would: backspace removes a
 * character, a carriage return makes later characters overwrite the line from its start, and a
 * newline ends the line. Each process call resumes from the array's last element if that element
 * does not end in '\n', and edits it in place. A trailing '\r' is stored literally, so the next
 * call can restore the pending state from it.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.TextNode

class JupyterOutputNewLineProcessor(private val jsonArray: ArrayNode) {
  private val currentLine = StringBuilder()
  private var nextCharPosition = 0
  /**
   * Set by '\r' but applied lazily: only the next printable character rewinds to column 0, while a
   * following '\n' keeps "\r\n" as written.
   */
  private var pendingCarriageReturn = false
  /**
   * True while currentLine came from the array's last element, so the flush replaces that element
   * instead of appending a new one.
   */
  private var modifyingLastLine = false

  fun process(text: String) {
    prepareState()
    for (c in text)
      when (c) {
        '\b' -> backspace()
        '\r' -> carriageReturn()
        '\n' -> newLine()
        else -> putCharAndCheckForCarriage(c)
      }
    // A carriage return at the very end is stored literally after the whole line, so the next call
    // can restore the pending state from it.
    if (pendingCarriageReturn) {
      nextCharPosition = currentLine.length
      putChar('\r')
    }
    flushLine()
  }

  private fun prepareState() {
    val jsonSize = jsonArray.size()
    currentLine.setLength(0)
    nextCharPosition = 0
    pendingCarriageReturn = false
    modifyingLastLine = false
    // Example: for ["ab"], process("c\n") resumes with "ab" and the cursor at 2, then writes
    // "abc\n" over the last element.
    if (jsonSize > 0) {
      val lastLine = jsonArray[jsonSize - 1].asText()
      val lastChar = lastLine.lastOrNull()
      if (lastChar != '\n') {
        modifyingLastLine = true
        currentLine.append(lastLine)
        if (lastChar == '\r') {
          pendingCarriageReturn = true
          // The stored '\r' is removed and the cursor stays at 0, so the next character overwrites
          // from the start.
          currentLine.deleteCharAt(currentLine.length - 1)
        }
        else {
          nextCharPosition = currentLine.length
        }
      }
    }
  }

  private fun backspace() {
    // This works only on the current line and never reaches lines that were already flushed.
    if (currentLine.isNotEmpty()) {
      currentLine.deleteCharAt(currentLine.length - 1)
      if (nextCharPosition > 0)
        nextCharPosition--
    }
  }

  private fun putCharAndCheckForCarriage(c: Char) {
    if (pendingCarriageReturn) {
      nextCharPosition = 0
      pendingCarriageReturn = false
    }
    putChar(c)
  }

  private fun putChar(c: Char) {
    // This is overwrite mode after a carriage return: "abc\rX" becomes "Xbc".
    if (nextCharPosition < currentLine.length) {
      currentLine.setCharAt(nextCharPosition, c)
    }
    else {
      currentLine.append(c)
    }
    nextCharPosition++
  }

  private fun carriageReturn() {
    pendingCarriageReturn = true
  }

  private fun newLine() {
    // The cursor jumps to the end, so the tail that was not overwritten is kept before the
    // newline.
    nextCharPosition = currentLine.length
    if (pendingCarriageReturn) {
      pendingCarriageReturn = false
      putChar('\r')
    }
    putChar('\n')
    flushLine()
  }

  private fun flushLine() {
    val stringCurrentLine = currentLine.toString()
    if (stringCurrentLine.isNotEmpty()) {
      if (modifyingLastLine) {
        jsonArray[jsonArray.size() - 1] = TextNode.valueOf(stringCurrentLine)
      }
      else {
        jsonArray.add(stringCurrentLine)
      }
    }
    // Later lines in the same call are appended as new elements.
    modifyingLastLine = false
    currentLine.setLength(0)
    nextCharPosition = 0
  }
}
