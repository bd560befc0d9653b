/*
 * Editor-level accessors for the backed notebook file, the loaded notebook, the selected cell and
 * the notebook PSI file. Most of them delegate to `JupyterHelper` and yield null when the editor
 * is not a notebook editor.
 */
package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.editor.isJupyterInitialized
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.getCellSelectionModel
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.psi.core.api.psi.NotebookPsiFile

/**
 * True either once Jupyter initialization has run or as soon as a backed notebook file can be
 * found, so this can be true before initialization.
 */
fun Editor.isJupyter(): Boolean {
    return isJupyterInitialized() || notebookFileOrNull != null
}

val Editor.notebookFileOrNull: BackedNotebookVirtualFile?
    get() = JupyterHelper.getJupyterFile(this)

val Editor.notebookOrNull: JupyterNotebook?
    get() = JupyterHelper.getJupyterNotebook(this)

/**
 * Throws a NullPointerException when the editor has no backed notebook file.
 */
@Deprecated("Use notebookFileOrNull instead", ReplaceWith("notebookFileOrNull!!"))
val Editor.notebookFile: BackedNotebookVirtualFile
    get() = notebookFileOrNull!!

/**
 * Null when the editor has no cell selection model.
 */
val Editor.selectedInterval: NotebookCellLines.Interval?
    get() = getCellSelectionModel()?.primarySelectedCell

/**
 * The ordinal is the cell's index in the notebook.
 */
fun Editor.getJupyterCell(ordinal: Int): JupyterCell? {
    return notebookOrNull?.getCellOrNull(ordinal)
}

/**
 * Null when the editor has no project or its document has no PSI file; otherwise the PSI file's
 * own provider lookup decides.
 */
val Editor.notebookPsiFileFromProviders: NotebookPsiFile?
    get() = project?.let { PsiDocumentManager.getInstance(it).getPsiFile(document) }?.notebookPsiFileFromProviders
