/*
 * Provides the notebook structure view on top of the stock component. It installs the custom row
 * renderer and swaps in its own header, group-by and popup actions. It listens to settings changes
 * and rebuilds only when a structure-related setting differs, keeping the tree's expansion and
 * selection across the rebuild. Callers can look up the elements belonging to a notebook interval
 * through the model.
 */
package com.intellij.jupyter.core.jupyter.structure

import com.intellij.ide.structureView.newStructureView.StructureViewComponent
import com.intellij.ide.ui.customization.CustomizationUtil
import com.intellij.ide.util.treeView.TreeState
import com.intellij.jupyter.core.editor.settings.JUPYTER_SETTINGS_TOPIC
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterSettingsChangeListener
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewCellElement
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewModel
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import javax.swing.tree.TreePath

class JupyterStructureViewComponent(
  fileEditor: FileEditor?,
  treeModel: JupyterStructureViewModel,
  project: Project,
) : StructureViewComponent(fileEditor, treeModel, project, false) {

  init {
    // connect(this) ties the subscription's lifetime to this component's disposal.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(
      JUPYTER_SETTINGS_TOPIC,
      JupyterSettingsChangeListener { before, after ->
        if (before.shouldUpdateStructure(after)) {
          // Fires only when the Python-cells or heading-numbers setting changed between the two
          // snapshots; other setting changes leave the tree as is.
          rebuild()
        }
      }
    )

    // Replaces the default renderer installed by the superclass constructor.
    tree.setCellRenderer(JupyterStructureTreeCellRenderer())
  }

  override fun getTreeModel(): JupyterStructureViewModel {
    // Narrows the model to the type required by the constructor.
    return super.getTreeModel() as JupyterStructureViewModel
  }

  override fun getHeaderActions(): MutableList<AnAction> {
    // The header shows only the expand and collapse actions.
    return addExpandCollapseActions()
  }

  override fun addGroupByActions(result: DefaultActionGroup) {
    // The !! throws if either action id is not registered. The sort group goes first and the
    // settings group last, and then the base class adds its own entries.
    result.add(ActionUtil.getAction("JupyterStructure.SortGroup")!!, Constraints.FIRST)
    result.add(ActionUtil.getAction("JupyterStructure.SettingsGroup")!!, Constraints.LAST)
    super.addGroupByActions(result)
  }

  /**
   * Compares a previous settings snapshot (receiver) with a new one.
   */
  private fun JupyterSettings.shouldUpdateStructure(after: JupyterSettings): Boolean {
    return showPythonCellsInStructureMode != after.showPythonCellsInStructureMode ||
           showHeadingNumbersInStructureMode != after.showHeadingNumbersInStructureMode
  }

  /**
   * Returns all [JupyterStructureViewCellElement] instances that belong to the specified [interval].
   *
   * @param interval Interval which elements are needed.
   * @return Extracted elements.
   */
  fun getElementsByInterval(interval: NotebookCellLines.Interval): List<JupyterStructureViewCellElement>? {
    // Delegates to the model; a null result comes straight from it.
    return getTreeModel().getComponentsByInterval(interval)
  }

  override fun installTreePopupHandlers() {
    // Uses a custom popup group id together with the standard structure-view popup place.
    CustomizationUtil.installPopupHandler(tree, "JupyterStructureViewPopupMenu", "StructureViewPopup")
  }

  override fun rebuild() {
    // Tree state is captured from the root before rebuilding and reapplied afterwards, so expanded
    // nodes and selection survive; with no root, nothing is captured or restored.
    val root = tree.model.root
    val treeState = root?.let { TreeState.createOn(tree, TreePath(it)) }
    super<StructureViewComponent>.rebuild()
    treeState?.applyTo(tree)
  }
}
