/*
 * Converts between a notebook's JSON on disk and the source text shown in the editor. Loading
 * parses the JSON, records the notebook's language on the file and returns the notebook as source.
 * Saving writes the file's notebook model back as JSON, or a model rebuilt from the editor source
 * when none is attached. Empty text becomes a notebook with one empty code cell, and text that
 * does not start with "{" passes through unchanged.
 */
package com.intellij.jupyter.core.core.impl.file.singleFile

import com.intellij.jupyter.core.core.impl.file.JupyterNotebookLanguageUtils
import com.intellij.jupyter.core.jupyter.helper.jupyterNotebookOrNull
import com.intellij.jupyter.core.jupyter.helper.JupyterFileUtils
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.writeText
import com.intellij.openapi.vfs.transformer.TextPresentationTransformer

import java.io.StringWriter

import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

class JupyterTextPresentationTransformer : TextPresentationTransformer {
  override fun fromPersistent(text: CharSequence, virtualFile: VirtualFile): CharSequence {
    if (text.isEmpty()) return getEmptyNotebookSource()
    if (!text.startsWith("{")) {
      // Not a valid JSON
      return text
    }

    // A zero-length file with non-empty text gets that text written into it. The warning is only
    // logged when write access is missing, but the write is still attempted.
    if (virtualFile.length == 0L) {
      if (!ApplicationManager.getApplication().isWriteAccessAllowed) {
        Logger.getInstance(JupyterTextPresentationTransformer::class.java).warn(
          "Notebook file is empty but text of notebook is not, outputs cannot be transferred")
      }
      runWriteAction {
        Logger.getInstance(JupyterTextPresentationTransformer::class.java).info(
          "Notebook file is empty but text of notebook is not, save notebook file")
        virtualFile.writeText(text.toString())
      }
    }

    val notebook = JupyterFileUtils.readNotebookOrNull(text)
    JupyterNotebookLanguageUtils.setNotebookLanguage(virtualFile, notebook?.language)
    // If parsing returns null, the editor gets an empty one-cell notebook instead of the raw JSON.
    return notebook?.asSource() ?: getEmptyNotebookSource()
  }

  override fun toPersistent(text: CharSequence, virtualFile: VirtualFile): CharSequence {
    // The text argument is not read, because the JSON comes entirely from the notebook model.
    val notebook = virtualFile.jupyterNotebookOrNull ?: JupyterFileUtils.restoreJupyterNotebookFromSource(virtualFile)
    val writer = StringWriter()
    // The JSON is written with the file's detected line separator, so its existing line endings
    // are kept.
    val lineSeparator = LoadTextUtil.detectLineSeparator(virtualFile, true)
    notebook.writeJson(writer, lineSeparator)
    return writer.toString()
  }

  /**
   * Builds a new notebook with a single empty code cell, used both for empty input and for JSON
   * that fails to parse.
   */
  private fun getEmptyNotebookSource(): CharSequence = JupyterFileUtils.createEmptyNotebook().also {
    it.addCell {
      source = ""
      cellType = JupyterCellType.CODE
    }
  }.asSource()
}
