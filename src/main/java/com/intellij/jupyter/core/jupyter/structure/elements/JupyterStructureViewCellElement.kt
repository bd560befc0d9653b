/*
 * Builds one node of a notebook structure tree for a cell interval, holding nested cell nodes and
 * tracking that node's execution state. Status updates enter through updateStatus, set this node's
 * state and push the same state up the parent chain, where each ancestor accepts it only if its
 * transition rules allow. getExecutionState combines a node's own state with its children's by a
 * fixed priority, and both the presentation and the bracketed execution count come from that
 * combined state. For code cells, PSI-derived structure elements are listed before the cell
 * children, and navigation moves to the matching PSI cell under the selection manager's navigation
 * flag.
 */
package com.intellij.jupyter.core.jupyter.structure.elements

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.jupyter.core.jupyter.helper.getJupyterCell
import com.intellij.jupyter.core.jupyter.helper.toJupyterCellType
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureElementState
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureElementState.*
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewSelectionManager
import com.intellij.jupyter.core.jupyter.structure.presentation.JupyterStructureItemPresentation
import com.intellij.navigation.ItemPresentation
import com.intellij.notebooks.jupyter.core.icons.JupyterCoreIcons
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.NlsContexts
import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.impl.JupyterPsiCellImpl

/**
 * The parent link is what carries state upward; children are filled after construction through
 * addChild.
 */
class JupyterStructureViewCellElement(
  private val cell: NotebookCellLines.Interval,
  @param:NlsContexts.Label private val title: String,
  val level: Int,
  private val parent: JupyterStructureViewCellElement? = null,
  val editor: Editor?,
  private val cellType: JupyterCellType,
  indexInCell: Int? = null
) : StructureViewTreeElement {

  private val children = mutableListOf<TreeElement>()
  /**
   * Starts as NOT_RUNNING, which shouldUpdateState lets any propagated state overwrite.
   */
  private var executionState: JupyterStructureElementState = NOT_RUNNING

  fun addChild(child: TreeElement) = children.add(child)

  private val associatedIntervals = mutableListOf<NotebookCellLines.Interval>()
  fun associateInterval(interval: NotebookCellLines.Interval) = associatedIntervals.add(interval)
  /**
   * Own intervals come first, then each cell child's intervals depth-first; children that are not
   * cell elements contribute nothing.
   */
  fun collectAllRelatedIntervals(): List<NotebookCellLines.Interval> = buildList {
    addAll(associatedIntervals)
    children.forEach { (it as? JupyterStructureViewCellElement)?.collectAllRelatedIntervals()?.let(::addAll) }
  }

  /**
   * NOT_STARTED and null leave the current state untouched.
   */
  fun updateStatus(status: ProgressStatus?) = when (status) {
    ProgressStatus.RUNNING -> markAsExecuting()
    ProgressStatus.QUEUED -> markAsQueued()
    ProgressStatus.STOPPED_ERROR -> markAsError()
    ProgressStatus.STOPPED_OK -> markAsCompleted()
    ProgressStatus.CANCELLED -> markAsCancelled()
    ProgressStatus.NOT_STARTED, null -> Unit
  }

  private fun markAsExecuting() {
    executionState = RUNNING
    parent?.propagateState(RUNNING)
  }

  /**
   * Only a NOT_RUNNING node becomes queued, so a repeated queue event does not replace a running,
   * finished or error state.
   */
  private fun markAsQueued() {
    if (executionState == NOT_RUNNING) {
      executionState = QUEUED
      parent?.propagateState(QUEUED)
    }
  }

  private fun markAsError() {
    executionState = ERROR
    parent?.propagateState(ERROR)
  }

  private fun markAsCompleted() {
    executionState = COMPLETED
    parent?.propagateState(COMPLETED)
  }

  private fun markAsCancelled() {
    executionState = CANCELLED
    parent?.propagateState(CANCELLED)
  }

  /**
   * Climbing stops at the first ancestor that rejects the state, so ancestors above it keep their
   * current values.
   */
  private fun propagateState(state: JupyterStructureElementState) {
    if (shouldUpdateState(state)) {
      executionState = state
      parent?.propagateState(state)
    }
  }

  /**
   * ERROR never changes once set by propagation. Example: a RUNNING parent receiving QUEUED from a
   * child returns false and stays RUNNING.
   */
  private fun shouldUpdateState(newState: JupyterStructureElementState): Boolean {
    return when (executionState) {
      NOT_RUNNING -> true
      QUEUED -> newState.isRunning || newState.isError || newState.isCancelled
      RUNNING -> newState.isCompleted || newState.isError || newState.isCancelled
      COMPLETED -> newState.isRunning || newState.isQueued || newState.isError
      CANCELLED -> newState.isRunning || newState.isQueued || newState.isError
      ERROR -> false
    }
  }

  val interval: NotebookCellLines.Interval get() = cell

  /**
   * getValue returns this data-class key, so two elements with the same interval, title, level and
   * index compare equal as tree values.
   */
  private data class ValueKey(val interval: NotebookCellLines.Interval, val title: String, val level: Int, val indexInCell: Int?)

  private val valueKey = ValueKey(cell, title, level, indexInCell)

  // Own state wins if it is ERROR or RUNNING; otherwise the highest-priority state among self and child cells.
  internal fun getExecutionState(): JupyterStructureElementState {
    if (executionState in setOf(ERROR, RUNNING)) return executionState
    val childrenStates = children.mapNotNull { (it as? JupyterStructureViewCellElement)?.getExecutionState() }
    /**
     * Priority order. Example: own COMPLETED and one child QUEUED gives QUEUED, because QUEUED is
     * checked before COMPLETED.
     */
    return sequenceOf(ERROR, RUNNING, QUEUED, CANCELLED, COMPLETED).firstOrNull {
      executionState == it || childrenStates.any { state -> state == it }
    } ?: NOT_RUNNING
  }

  internal fun sortChildren(comparator: Comparator<JupyterStructureViewCellElement>) {
    // With no cell children the list is left as is; otherwise it is rebuilt from cell children
    // only, so any other TreeElement in it is removed.
    val cellChildren = children.filterIsInstance<JupyterStructureViewCellElement>().ifEmpty { return }
    children.clear()
    cellChildren.sortedWith(comparator).forEach(children::add)
  }

  private fun getIcon(): Icon {
    return getCellTypeIcon()
  }

  private fun getCellTypeIcon(): Icon = when (cell.type.toJupyterCellType()) {
    JupyterCellType.MARKDOWN -> JupyterCoreIcons.MarkdownCell
    JupyterCellType.CODE -> JupyterCoreIcons.CodeCell
    JupyterCellType.RAW -> EmptyIcon.ICON_16
    else -> EmptyIcon.ICON_16
  }

  /**
   * The count is hidden while running or queued; a count of 5 shows as "[5]", and a missing
   * editor, cell or count gives null.
   */
  internal val executionCountString: String? get() = when (getExecutionState().isRunningOrQueued) {
    true -> null
    false -> editor?.getJupyterCell(cell.ordinal)?.executionCount?.let { "[$it]" }
  }

  override fun navigate(requestFocus: Boolean) {
    // A stale PSI cell is skipped, so navigation does nothing.
    getRespectivePsiCell()?.takeIf { it.isValid }?.let { psiCell ->
      ReadAction.run<Throwable> {
        (psiCell.containingFile as? JupyterFile)?.let { jupyterFile ->
          JupyterStructureViewSelectionManager.get(jupyterFile)?.withNavigationFlag {
            psiCell.navigate(requestFocus)
          }
        }
      }
    }
  }

  private fun getRespectivePsiCell(): JupyterPsiCellImpl? {
    val editor = editor ?: return null
    return JupyterHelper.getPsiCell(editor, cell.ordinal) as? JupyterPsiCellImpl
  }

  override fun getValue(): Any = valueKey

  override fun canNavigate() = true

  override fun canNavigateToSource() = true

  override fun getChildren(): Array<TreeElement> {
    // Non-code cells list only their cell children, with no PSI lookup.
    if (cellType != JupyterCellType.CODE) return children.toTypedArray()
    return (getRespectivePsiCell()?.let { JupyterStructureViewElementsRetriever.getStructureElements(it) }.orEmpty() +
            children).toTypedArray()
  }

  internal val cellChildren: List<JupyterStructureViewCellElement>
    get() = children.filterIsInstance<JupyterStructureViewCellElement>()

  /**
   * Created once with a null count; getPresentation refreshes text, icon and state on every call.
   */
  private val cachedPresentation =
    JupyterStructureItemPresentation(title, null, getIcon(), level == 1, getExecutionState())
  override fun getPresentation(): ItemPresentation = cachedPresentation.also {
    it.update(title, executionCountString, getIcon(), level == 1, getExecutionState())
  }

}
