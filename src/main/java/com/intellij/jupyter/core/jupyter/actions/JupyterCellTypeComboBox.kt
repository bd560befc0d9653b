/*
 * Provides a toolbar combo that shows the cell type of the selected notebook cells; clicking it
 * opens a popup of cell-conversion actions. update gathers the distinct type providers of the
 * selection and shows the combo only when exactly one remains, using its presentation text as the
 * label. actionPerformed shows the "JupyterConvertCellActions" group beneath the clicked
 * component. The action runs only on the backend.
 */
package com.intellij.jupyter.core.jupyter.actions

import com.intellij.jupyter.core.jupyter.helper.selectedJupyterCells
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopupFactory
import java.awt.Component
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.types.UndefinedJupyterCellTypeProvider

/**
 * A combo box used for selecting Jupyter Cell type
 */
class JupyterCellTypeComboBox : DefaultActionGroup(), DumbAware, ActionRemoteBehaviorSpecification.BackendOnly {
  /**
   * setPerformGroup makes a click run actionPerformed rather than expanding the group's own
   * children.
   */
  init {
    with(templatePresentation) {
      putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, true)
      putClientProperty(ActionUtil.USE_SMALL_FONT_IN_TOOLBAR, true)
      setPerformGroup(true)
    }
  }

  override fun update(e: AnActionEvent) {
    val cells = e.dataContext.selectedJupyterCells
    // For selected cells of type code, code and markdown, two distinct providers remain, so the
    // combo is hidden. A null selection also hides it.
    val cellTypes = cells?.map { it.cellTypeProvider }?.distinct()

    // Shown only when all selected cells share a single cell type
    e.presentation.isEnabledAndVisible = cellTypes?.singleOrNull() != null

    // The undefined placeholder supplies the label only when the combo is hidden.
    val cellType = cellTypes?.singleOrNull() ?: UndefinedJupyterCellTypeProvider()
    e.presentation.text = cellType.presentationText
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The popup needs a source component to be shown under
    val component = e.inputEvent?.source as? Component ?: return

    // Throws if no action group is registered under this id.
    val group = ActionUtil.getActionGroup("JupyterConvertCellActions")!!

    JBPopupFactory.getInstance()
      .createActionGroupPopup(null, group, e.dataContext, null, true, null)
      .showUnderneathOf(component)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
