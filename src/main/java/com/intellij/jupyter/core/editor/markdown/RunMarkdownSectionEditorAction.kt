/*
 * For a markdown cell in a notebook editor, this action finds the span of cells its section covers
 * and hands that span to a backend action registered under RunMarkdownSectionEditorBackendAction's
 * simple class name. It finds the cell from an explicit cell-lines interval in the event, or else
 * from a single selected markdown interval. It does nothing when there is no editor, no cell, no
 * MarkdownEditorCell extension or no section. The action is enabled and visible only while the
 * cell has a real gutter action.
 */
package com.intellij.jupyter.core.editor.markdown

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.jupyter.editor.markdown.MarkdownEditorCellViewComponent
import com.intellij.jupyter.core.jupyter.helper.getEditor
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper.getSelectedIntervals
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.safeGetCellByOrdinal
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

class RunMarkdownSectionEditorAction : DumbAwareAction(), JupyterEditorAction, ActionRemoteBehaviorSpecification.Frontend {
  override fun getActionUpdateThread(): ActionUpdateThread {
    // The update logic runs on a background thread rather than the UI thread.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val editor = e.getEditor() ?: return
    val editorCell = e.getEditorCell() ?: return
    val markdownCell = editorCell.getExtension(MarkdownEditorCell::class) ?: return
    val cellSection = markdownCell.section ?: return
    val from = cellSection.first.interval.ordinal
    // If the section has no last cell, the action stops here and nothing is run.
    val to = cellSection.last?.interval?.ordinal ?: return

    // Each ordinal in the range is resolved to a cell, and the action returns early when none of
    // them resolve.
    val cellRange = (from..to)
      .asSequence()
      .mapNotNull { safeGetCellByOrdinal(editor, it) }
      .toList()
      .takeIf { it.isNotEmpty() } ?: return

    // The interval is layered over the original data context, so the backend action sees the
    // original event data plus the range; for a section spanning ordinals 3 to 5 this is
    // CellInterval(3, 5).
    val sectionDataContext = SimpleDataContext.getSimpleContext(CELL_INTERVAL_DATA_KEY, CellInterval(from, to), e.dataContext)
    val wrapperEvent = AnActionEvent.createEvent(sectionDataContext, null, "in-action", ActionUiKind.NONE, null)

    // The actual execution is delegated to the backend action
    val action = ActionUtil.getAction(RunMarkdownSectionEditorBackendAction::class.java.simpleName)!!
    // The wrapper event is passed directly to the backend action, bypassing its update check.
    action.actionPerformed(wrapperEvent)
  }

  private val actionUpdater: JupyterActonUpdater = getJupyterActionUpdater().derive {
    addEnabledAndVisibleProvider { _, event ->
      val cell = event.getEditorCell()
      val gutterAction = cell?.gutterAction?.get()
      // A missing gutter action and the EMPTY_ACTION placeholder both count as disabled.
      gutterAction != null && gutterAction != MarkdownEditorCellViewComponent.EMPTY_ACTION
    }
  }

  override fun update(e: AnActionEvent) {
    actionUpdater.update(this, e)
  }

  private fun AnActionEvent.getEditorCell(): EditorCell? {
    // An interval supplied by the context takes priority, and the current selection is only a
    // fallback.
    val interval = getData(NotebookDataContext.NOTEBOOK_CELL_LINES_INTERVAL) ?: getMarkdownIntervalIfAny() ?: return null
    val editor = getEditor() ?: return null
    return NotebookCellInlayManager.get(editor)?.getCell(interval)
  }

  /**
   * This gives a result only when exactly one interval is selected and it is markdown, so
   * selecting two cells, or one code cell, yields null.
   */
  private fun AnActionEvent.getMarkdownIntervalIfAny(): NotebookCellLines.Interval? =
    getSelectedIntervals(dataContext)
      ?.takeIf { it.size == 1 }
      ?.firstOrNull()
      ?.takeIf { it.type == CellType.MARKDOWN }
}
