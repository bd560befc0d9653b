package com.intellij.jupyter.core.jupyter.helper

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.readText

object JupyterFileUtils {
  private val LOG = Logger.getInstance(JupyterFileUtils::class.java)

  /**
   * A notebook without cells and with empty metadata.
   */
  fun createEmptyNotebook(): JupyterNotebook = JupyterNotebook()

  /**
   * Null when [text] is not a JSON object or not a notebook.
   */
  fun readNotebookOrNull(text: CharSequence): JupyterNotebook? = try {
    (jackson.readTree(text.toString()) as? ObjectNode)?.let { JupyterNotebook.fromJson(it) }
  }
  catch (e: Exception) {
    // Logged only at debug level: callers fall back when this returns null.
    LOG.debug("Not a notebook: ${e.message}")
    null
  }

  /**
   * Reads the notebook JSON of [file]; content that is not a notebook is read as the editor shows it.
   */
  fun readNotebook(file: VirtualFile): JupyterNotebook =
    readNotebookOrNull(file.readText()) ?: restoreJupyterNotebookFromSource(file)

  /**
   * Builds the notebook from the text form of [virtualFile] (its document, else its text as loaded),
   * taking metadata and nbformat version from the file on disk where it holds a notebook. A cell
   * whose saved cell at the same index has the same nbformat type keeps that cell's id, metadata,
   * execution count, outputs and unknown keys.
   */
  fun restoreJupyterNotebookFromSource(virtualFile: VirtualFile): JupyterNotebook {
    // The open document's unsaved text wins over the text loaded from the file.
    val text = FileDocumentManager.getInstance().getCachedDocument(virtualFile)?.charsSequence ?: LoadTextUtil.loadText(virtualFile)
    val notebook = JupyterNotebook.fromSource(text)
    // When the file on disk holds no notebook or cannot be read, the notebook built from the
    // source text is returned without saved parts.
    val saved = runCatching { readNotebookOrNull(virtualFile.readText()) }.getOrNull() ?: return notebook
    saved.metadata.copyTo(notebook.metadata)
    notebook.nbformat = saved.nbformat
    notebook.nbformatMinor = saved.nbformatMinor
    // Cells are matched by index only. After a cell is inserted at index 0, each later cell meets
    // the saved cell that used to sit above it, and takes its parts only if the types agree.
    notebook.computeCells().forEachIndexed { index, cell ->
      saved.getCellOrNull(index)?.takeIf { it.cellType.value == cell.cellType.value }?.let { cell.takeSavedParts(it) }
    }
    return notebook
  }
}
