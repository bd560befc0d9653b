package com.intellij.jupyter.core.jupyter.data.input.run

import com.intellij.lang.Language

/** Code that fails with a data input error when run, in the notebook's language. */
object JupyterDataInputErrorMessageFactory {
  /** Null for a language without such code; a notebook of no known language counts as Python. */
  fun makeErrorMessage(message: String, language: Language?): String? {
    // Backslashes first, so the backslashes added for quotes are not doubled: a"b\c becomes
    // a\"b\\c.
    val text = message.replace("\\", "\\\\").replace("\"", "\\\"")
    return when (language?.id?.lowercase()) {
      // A null language is handled as Python.
      null, "python" -> "raise RuntimeError(\"Data input: $text\")"
      "kotlin" -> "throw RuntimeException(\"Data input: $text\")"
      else -> null
    }
  }
}
