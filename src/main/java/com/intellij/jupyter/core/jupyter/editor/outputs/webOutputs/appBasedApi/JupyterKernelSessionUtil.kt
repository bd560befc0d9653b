package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.openapi.editor.Editor

/** The kernel session of this editor's notebook, or null when none is running. */
fun Editor.getKernelSession(): JupyterNotebookSession? {
  // Null without a project or notebook file; otherwise whatever session the execution manager
  // holds, which may be none.
  val project = project ?: return null
  val notebookFile = notebookFileOrNull ?: return null
  return JupyterExecutionManager.getInstance(project, notebookFile).session
}
