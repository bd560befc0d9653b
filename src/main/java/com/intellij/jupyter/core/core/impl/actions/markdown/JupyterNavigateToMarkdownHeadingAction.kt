/*
 * Moves the caret in a Jupyter notebook editor to a markdown heading cell chosen by a subclass,
 * then scrolls that cell to the centre of the view. actionPerformed finds the cell whose line
 * range holds the caret and passes its ordinal to findTargetCellIndex. It then jumps to the start
 * of the first line of the returned cell. Any null along the way ends the action without moving
 * the caret. The shared updater enables and shows the action only when a Jupyter editor, a
 * selected cell interval and an inlay manager are all present.
 */
package com.intellij.jupyter.core.core.impl.actions.markdown

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.context.NotebookDataContext.getSelectedCellInterval
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.DumbAwareAction

internal abstract class JupyterNavigateToMarkdownHeadingAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.Frontend {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Returns the ordinal of the cell to jump to, or null to leave the caret where it is;
   * currentIndex is the ordinal of the caret's cell.
   */
  protected abstract fun findTargetCellIndex(inlayManager: NotebookCellInlayManager, currentIndex: Int): Int?

  override fun update(event: AnActionEvent) = actionUpdater.update(this, event)

  override fun actionPerformed(e: AnActionEvent) {
    val editor = JupyterHelper.getJupyterEditor(e.dataContext) ?: return
    val inlayManager = NotebookCellInlayManager.get(editor) ?: return
    val caretOffset = editor.caretModel.offset
    // Both bounds are inclusive, so a caret at the very end of a cell's last line still counts as
    // inside that cell; the first matching cell wins.
    val currentCell = inlayManager.cells.firstOrNull { cell ->
      val startOffset = editor.document.getLineStartOffset(cell.interval.lines.first)
      val endOffset = editor.document.getLineEndOffset(cell.interval.lines.last)
      startOffset <= caretOffset && caretOffset <= endOffset
    } ?: return

    // Searching starts from the cell holding the caret, which the subclasses never return
    // themselves.
    val targetIndex = findTargetCellIndex(inlayManager, currentCell.interval.ordinal) ?: return
    val targetCell = inlayManager.getCellOrNull(targetIndex) ?: return

    val targetOffset = editor.document.getLineStartOffset(targetCell.interval.lines.first)
    editor.caretModel.moveToOffset(targetOffset)
    editor.scrollingModel.scrollToCaret(ScrollType.CENTER)
  }

  private val actionUpdater: JupyterActonUpdater = getJupyterActionUpdater().derive {
    addEnabledAndVisibleProvider { _, event ->
      val editor = JupyterHelper.getJupyterEditor(event.dataContext) ?: return@addEnabledAndVisibleProvider false
      if (event.dataContext.getSelectedCellInterval() == null) return@addEnabledAndVisibleProvider false
      NotebookCellInlayManager.get(editor) != null
    }
  }
}
