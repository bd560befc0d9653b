package com.intellij.jupyter.core.core.api.actions

import com.intellij.jupyter.core.core.impl.actions.NotebookCellsContents
import com.intellij.lang.LanguageExtension
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.annotations.ApiStatus

/**
 * Implement this extension to provide some basic operations over cells in the document.
 */
interface NotebookCellLinesEditHelper {

  /**
   * Creates cell with the source as its content.
   */
  fun makeCell(source: String, cellType: CellType, customHeader: String? = null): String? = null

  /**
   * Produces the text to insert for the given [notebookCellsContents] at [targetOrdinal].
   */
  fun makeInsertedCells(notebookCellsContents: NotebookCellsContents, targetOrdinal: Int): String = notebookCellsContents.rawText

  /**
   * Is changing type of existing cell allowed.
   */
  fun isChangingCellTypeAllowed(): Boolean = false

  /**
   * Implementations are registered per language under this extension point.
   */
  companion object :
    LanguageExtension<NotebookCellLinesEditHelper>("com.intellij.jupyter.core.notebookCellLinesEditHelper") {

    fun getOrNull(editor: Editor): NotebookCellLinesEditHelper? {
      // Returns null when the editor has no project, no PSI file or no language, or when nothing
      // is registered for the language.
      val language = editor.project?.let(PsiDocumentManager::getInstance)?.getPsiFile(editor.document)?.language
      return language?.let { forLanguage(it) }
    }

    @ApiStatus.ScheduledForRemoval
    @Deprecated("Use getOrNull instead", ReplaceWith("getOrNull(editor)"), DeprecationLevel.WARNING)
    fun get(editor: Editor): NotebookCellLinesEditHelper? = getOrNull(editor)

  }
}
