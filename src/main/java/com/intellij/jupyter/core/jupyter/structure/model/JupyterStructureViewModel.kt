/*
 * Supplies the structure view for a Jupyter file: the root element, the sorters and filters
 * gathered from extensions, and per-cell execution status read from the editor's execution state.
 * The model is stored on the PSI file under a user-data key, so other code can look it up from the
 * file. Cell elements are kept in a map keyed by line interval, where several elements may share
 * one interval. The map is cleared before a new set is registered. Each model update first drops
 * the cached executing-cell ordinal.
 */
package com.intellij.jupyter.core.jupyter.structure.model

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel
import com.intellij.jupyter.core.executor.JupyterExecutionState
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewCellElement
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewRoot
import com.intellij.jupyter.core.jupyter.structure.filters.JupyterStructureViewFiltersProvider
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile
import java.util.concurrent.ConcurrentHashMap

class JupyterStructureViewModel(psiFile: JupyterFile, private val editor: Editor?) :
  TextEditorBasedStructureViewModel(editor, psiFile), StructureViewModel.ElementInfoProvider {

  companion object {
    internal val JUPYTER_STRUCTURE_MODEL_KEY: Key<JupyterStructureViewModel> = Key.create("JUPYTER_STRUCTURE_VIEW_MODEL")

    /**
     * Returns null until install has been called for this file.
     */
    fun get(psiFile: JupyterFile) = psiFile.getUserData(JUPYTER_STRUCTURE_MODEL_KEY)

    fun install(psiFile: JupyterFile, model: JupyterStructureViewModel) {
      psiFile.putUserData(JUPYTER_STRUCTURE_MODEL_KEY, model)
    }
  }

  var selectionManager: JupyterStructureViewSelectionManager? = null

  /**
   * Null without an editor, in which case every cell status reads as NOT_STARTED.
   */
  private val executionInfo = editor?.let { JupyterExecutionState.getJupyterExecutionState(it) }
  private var cachedExecutingCellOrdinal: Int? = null

  // Several components may correspond to the same interval
  private val intervalToElements =
    ConcurrentHashMap<NotebookCellLines.Interval, MutableList<JupyterStructureViewCellElement>>()

  /**
   * Built once per model, so getRoot hands back the same instance on every call.
   */
  private val rootElement = JupyterStructureViewRoot(psiFile, this)

  override fun getRoot(): StructureViewTreeElement {
    return rootElement
  }

  override fun isAlwaysShowsPlus(element: StructureViewTreeElement?): Boolean {
    return false
  }

  override fun isAlwaysLeaf(element: StructureViewTreeElement?): Boolean {
    return false
  }

  override fun getEditor() = editor

  override fun getSorters() = JupyterStructureViewFiltersProvider.allSorters

  override fun getFilters() = JupyterStructureViewFiltersProvider.allFilters

  override fun fireModelUpdate() {
    // Drop the cached executing cell before listeners are notified
    cachedExecutingCellOrdinal = null
    super.fireModelUpdate()
  }

  fun setIntervalToComponent(interval: NotebookCellLines.Interval, component: JupyterStructureViewCellElement): Boolean {
    // A second component for an interval is appended rather than replacing the first, and the same
    // component added twice is listed twice.
    return intervalToElements.computeIfAbsent(interval) { mutableListOf() }.add(component)
  }

  /** Forgets the components of the previous build, before the root registers those of a new one. */
  internal fun clearIntervalToComponents() = intervalToElements.clear()

  /**
   * Null when nothing was registered for the interval since the last clear; otherwise the stored
   * list itself, so later registrations appear in it.
   */
  fun getComponentsByInterval(interval: NotebookCellLines.Interval): List<JupyterStructureViewCellElement>? {
    return intervalToElements[interval]
  }

  /**
   * For example, with no editor, ordinal 3 yields NOT_STARTED; with an editor, NOT_STARTED is also
   * returned when the execution state gives null for that ordinal.
   */
  fun getCellStatus(ordinal: Int): ProgressStatus {
    return executionInfo?.getProgressStatus(ordinal) ?: ProgressStatus.NOT_STARTED
  }
}
