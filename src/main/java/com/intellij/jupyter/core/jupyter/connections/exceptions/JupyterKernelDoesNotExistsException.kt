package com.intellij.jupyter.core.jupyter.connections.exceptions

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile

/** The server knows no kernel of the asked name. */
class JupyterKernelDoesNotExistsException(message: String, val notebookVirtualFile: BackedNotebookVirtualFile?)
  : JupyterExecutionException(message, null)
