/*
 * Finds the backed notebook file behind a file editor through `JupyterHelper`, or null.
 */
package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.fileEditor.FileEditor

val FileEditor.notebookFileOrNull: BackedNotebookVirtualFile?
    get() = JupyterHelper.getJupyterVirtualFileByFileEditor(this)
