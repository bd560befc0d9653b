/*
 * Shared base for the actions that fold or unfold the markdown section attached to the selected
 * markdown cell. The update path resolves the Jupyter editor, the selected cell interval and the
 * cell's MarkdownEditorCell extension, then asks the subclass through isActionAvailable whether
 * the current folded state allows the action. actionPerformed resolves the same chain and hands
 * the section to performFoldingAction.
 */
package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.editor.markdown.MarkdownEditorCell
import com.intellij.jupyter.core.editor.markdown.NotebookStructureElement.NotebookSection
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.context.NotebookDataContext.getSelectedCellInterval
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

/**
 * Base for actions that change the folding of the markdown section of the selected markdown cell.
 * Subclasses decide for which folding state the action is available and what it does with the section.
 */
internal sealed class JupyterMarkdownSectionFoldingAction : DumbAwareAction(), JupyterEditorAction,
                                                            ActionRemoteBehaviorSpecification.Frontend {

  /**
   * Adds one enabled-and-visible check to the shared Jupyter updater; a failed lookup or a
   * non-markdown cell yields false.
   */
  private val actionUpdater = getJupyterActionUpdater().derive {
    addEnabledAndVisibleProvider { _, event ->
      val dataContext = event.dataContext
      val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return@addEnabledAndVisibleProvider false
      val cell = dataContext.getSelectedCellInterval() ?: return@addEnabledAndVisibleProvider false
      if (cell.type != CellType.MARKDOWN) return@addEnabledAndVisibleProvider false
      val extension = NotebookCellInlayManager.get(editor)?.getCellOrNull(cell)?.getExtension(MarkdownEditorCell::class) ?: return@addEnabledAndVisibleProvider false
      // A null or empty section hides the action; otherwise the subclass decides from the current
      // flag, e.g. the fold action shows only while sectionFolded is false.
      extension.section?.isNotEmpty() == true && isActionAvailable(extension.sectionFolded.get())
    }
  }

  override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val editor = JupyterHelper.getJupyterEditor(dataContext) ?: return
    val selectedCell = dataContext.getSelectedCellInterval() ?: return
    // A missing editor, cell, extension or section makes the action do nothing.
    val cellExtension = NotebookCellInlayManager.get(editor)?.getCell(selectedCell)?.getExtension(MarkdownEditorCell::class) ?: return
    val cellSection = cellExtension.section ?: return
    performFoldingAction(cellSection)
  }

  /**
   * Receives the section's current folded flag; returning true enables and shows the action.
   */
  protected abstract fun isActionAvailable(sectionFolded: Boolean): Boolean

  protected abstract fun performFoldingAction(section: NotebookSection)

  /**
   * Update is called on a background thread, so the provider above runs off the UI thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
