/*
 * Maps notebook cell intervals, and pointers to them, onto Jupyter cell types and onto
 * `JupyterCell` objects. A cell's type comes from its base `CellType`, unless the cell's top
 * marker line names SQL or data input. A cell is found by using the interval's ordinal as an index
 * into the notebook held by an editor or a backed file. So intervals and notebook cells must stay
 * in the same order. The pointer variants first resolve the pointer and return null if it no
 * longer resolves.
 */
package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.KeyWithDefaultValue
import com.intellij.util.containers.ContainerUtil
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile

/**
 * The default value is a new weak set for each holder, so an editor registered here can still be
 * garbage-collected.
 */
val JUPYTER_EDITOR_KEY: KeyWithDefaultValue<MutableSet<Editor>> = KeyWithDefaultValue.create("JUPYTER_EDITOR_KEY") { ContainerUtil.createWeakSet<Editor>() }
val NOTEBOOK_VIRTUAL_FILE_KEY: Key<BackedNotebookVirtualFile> = Key.create("NOTEBOOK_VIRTUAL_FILE_KEY")

fun CellType.toJupyterCellType() : JupyterCellType {
    return when (this)
    {
        CellType.RAW -> JupyterCellType.RAW
        CellType.MARKDOWN -> JupyterCellType.MARKDOWN
        CellType.CODE -> JupyterCellType.CODE
    }
}

/**
 * The marker is compared as exact text: "#%% sql" gives SQL, while "#%% SQL" or a marker with
 * trailing spaces falls back to the base cell type.
 */
fun NotebookCellLines.Interval.toJupyterCellType(document: Document): JupyterCellType {
    return when (getTopMarker(document)) {
        "#%% sql" -> JupyterCellType.SQL
        "#%% data_input" -> JupyterCellType.DATA_INPUT
        else -> this.type.toJupyterCellType()
    }
}

/**
 * Goes through the PSI file's notebook virtual file, and yields null when the PSI file has none.
 */
fun NotebookCellLines.Interval.toJupyterCell(psiFile: JupyterFile) : JupyterCell? {
    return psiFile.notebookVirtualFile?.let { toJupyterCell(it) }
}

fun NotebookCellLines.Interval.toJupyterCell(editor: EditorImpl): JupyterCell? =
    editor.notebookOrNull?.getCellOrNull(ordinal)

fun NotebookCellLines.Interval.toJupyterCell(file: BackedNotebookVirtualFile): JupyterCell? =
    file.notebookOrNull?.getCellOrNull(ordinal)

fun NotebookIntervalPointer.toJupyterCell(editor: EditorImpl): JupyterCell? =
    get()?.toJupyterCell(editor)

fun NotebookIntervalPointer.toJupyterCell(file: BackedNotebookVirtualFile): JupyterCell? =
    get()?.toJupyterCell(file)
