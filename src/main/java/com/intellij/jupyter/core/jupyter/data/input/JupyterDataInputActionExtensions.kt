package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.openapi.actionSystem.AnActionEvent

/** True when the event's notebook is loaded and Python, or of no known language (which counts as Python). */
internal val AnActionEvent.isPythonNotebook: Boolean
  get() {
    val notebook = getNotebookFile()?.notebookOrNull ?: return false
    // A notebook with no language gives null here and so counts as Python; case is ignored.
    return notebook.language?.id?.equals("python", ignoreCase = true) ?: true
  }
