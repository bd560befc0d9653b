/*
 * Inserts one empty notebook cell of a given type next to the selected cell, then selects it and
 * scrolls it into view. The `update` method relies on an updater built once per instance by the
 * overridable `createActionUpdater`. That updater enables the action only when the editor has
 * cell-selection support and can build a cell of this type. The `actionPerformed` method builds
 * the cell text and picks a direction from `forceInsertDirection` or the data context. It passes
 * the target ordinal to `addNewCell`, which inserts inside one named write command and calls back
 * with the first inserted interval.
 */
package com.intellij.jupyter.core.core.impl.actions.insert

import com.intellij.featureStatistics.FeatureUsageTracker
import com.intellij.jupyter.core.core.api.actions.NotebookCellLinesEditHelper
import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesDocumentUtils
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesEditorUtils
import com.intellij.jupyter.core.core.impl.actions.RequiresCellViewUpdate
import com.intellij.jupyter.core.core.impl.actions.getJupyterActionUpdater
import com.intellij.jupyter.core.fus.LoggableNotebookAction
import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.jupyter.core.jupyter.helper.setMarkdownRendered
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.setMode
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellLines.Interval
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.hasCellSelectionModelSupport
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.CoroutineScope

open class NotebookInsertCellAction(
  protected open val cellType: CellType,
  protected open val customHeader: String? = null,
) : DumbAwareAction(), JupyterEditorAction, RequiresCellViewUpdate, ActionRemoteBehaviorSpecification.Frontend, LoggableNotebookAction {
  /**
   * Update runs on a background thread, so the updater and the data lookups in `update` must not
   * require the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Initialised during construction, so a subclass override of `createActionUpdater` runs before
   * that subclass's own properties are set.
   */
  private val actionUpdater: JupyterActonUpdater = createActionUpdater()

  final override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
    // The toolbar text flag is set only when the context supplies `SHOW_TEXT`; otherwise the
    // presentation is left unchanged.
    event.getData(NotebookDataContext.SHOW_TEXT)?.let { showText ->
      event.presentation.putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, showText)
    }
  }

  /**
   * Null lets the data context decide the direction; a subclass sets it to pin the direction
   * regardless of context.
   */
  protected open val forceInsertDirection: ActionDestination? = null

  protected open val shouldChangeToEditMode: Boolean = false

  override fun actionPerformed(event: AnActionEvent) {
    // Each early return below leaves the document and editor mode untouched, except that edit mode
    // is already set if the inlay manager or helper is missing.
    val editor = NotebookDataContext.getNotebookEditor(event.dataContext) ?: return
    if (shouldChangeToEditMode) {
      editor.setMode(NotebookEditorMode.EDIT)
    }
    val inlayManager = NotebookCellInlayManager.get(editor) ?: return
    val cellText = NotebookCellLinesEditHelper.getOrNull(editor)?.makeCell("", cellType, customHeader) ?: return
    // With no selected cell the cell count is used instead, e.g. 5 cells give 5, so UP inserts at
    // 5 and DOWN at 6.
    val currentCellOrdinal = NotebookDataContext.getSelectedCellInterval(event.dataContext)?.ordinal ?: inlayManager.cells.size

    // Only an explicit true means above; a missing or false value inserts below.
    val dataContextDirection: ActionDestination =
      if (event.dataContext.getData(NotebookDataContext.NOTEBOOK_CELL_INSERT_ABOVE) != true) ActionDestination.DOWN else ActionDestination.UP

    val direction: ActionDestination = forceInsertDirection ?: dataContextDirection

    // UP takes the selected cell's ordinal and pushes it down; e.g. selection at 2 gives 2 for UP
    // and 3 for DOWN.
    val newCellOrdinal = if (direction == ActionDestination.UP) currentCellOrdinal else currentCellOrdinal + 1

    // The callback runs inside the write command, after the document already holds the new cell.
    addNewCell(event, cellText, targetOrdinal = newCellOrdinal) { cellInterval ->
      onCellInserted(event.coroutineScope, editor, cellInterval)

      val cell = inlayManager.getCell(cellInterval.ordinal)
      // Keeps a new cell in its editable form rather than rendered markdown.
      cell.setMarkdownRendered(false)

      editor.cellSelectionModel?.selectSingleCell(cellInterval)
      NotebookCellLinesEditorUtils.scrollTo(editor, cellInterval.lines.first, ScrollType.MAKE_VISIBLE)
    }

    // Refreshes the cell just before the new one and the new one itself, e.g. ordinal 3 gives 2
    // and 3.
    updateAffectedCells(editor, listOf(newCellOrdinal - 1, newCellOrdinal))
    FeatureUsageTracker.getInstance().triggerFeatureUsed("jupyter.add.cell")
  }

  /**
   * Subclass hook, a no-op by default; it runs before the new cell is looked up, selected and
   * scrolled to.
   */
  protected open fun onCellInserted(scope: CoroutineScope, editor: EditorImpl, interval: Interval) = Unit

  open fun createActionUpdater(): JupyterActonUpdater {
    // Local copies are captured by the provider lambda, so later updates read these values rather
    // than the properties.
    val cellType = cellType
    val customHeader = customHeader

    return getJupyterActionUpdater()
      .derive {
        // Available only when the editor supports cell selection and can build a cell of this type
        addEnabledAndVisibleProvider { _, event ->
          val editor = NotebookDataContext.getNotebookEditor(event.dataContext)
          // The cell text is built only to prove the helper can produce this type and header, then
          // discarded.
          val testCell = editor
            ?.takeIf { it.hasCellSelectionModelSupport }
            ?.let { NotebookCellLinesEditHelper.getOrNull(it)?.makeCell("", cellType, customHeader) }

          editor != null && testCell != null
        }
      }
  }
}

/**
 * Returns without changes when the event has no project or notebook editor; the insertion is one
 * undoable command named after the action's presentation text.
 */
fun addNewCell(event: AnActionEvent, cellText: String, targetOrdinal: Int, onInsert: (Interval) -> Unit) {
  val project = event.project ?: return
  val editor = NotebookDataContext.getNotebookEditor(event.dataContext) ?: return
  val cellLines = NotebookCellLines.get(editor)

  WriteCommandAction.writeCommandAction(project).withName(event.presentation.text).run<Throwable> {
    val insertedCells = NotebookCellLinesEditorUtils.withIgnoreStandardEditorPositionKeeper(editor) {
      NotebookCellLinesDocumentUtils.insertCells(editor.document, cellLines, listOf(cellText), targetOrdinal)
    }

    // Only the first inserted interval reaches `onInsert`, and nothing is called if the insert
    // produced no cells.
    insertedCells.firstOrNull()?.let { interval ->
      onInsert(interval)
    }
  }
}
