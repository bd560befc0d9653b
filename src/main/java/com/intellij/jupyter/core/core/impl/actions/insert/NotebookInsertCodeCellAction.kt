/*
 * Inserts a code cell with the base class direction logic and adds two presentation rules to the
 * inherited updater. On the editor toolbar it shows an add icon. It is hidden there when the
 * platform is DataSpell.
 */
package com.intellij.jupyter.core.core.impl.actions.insert

import com.intellij.icons.AllIcons
import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.util.PlatformUtils

internal class NotebookInsertCodeCellAction : NotebookInsertCellAction(CellType.CODE) {
  override fun createActionUpdater(): JupyterActonUpdater {
    return super.createActionUpdater().derive {
      addVisualCustomizer { _, event ->
        if (event.place == ActionPlaces.EDITOR_TOOLBAR) {
          event.presentation.icon = AllIcons.General.Add
        }
      }
      // Hides only the editor-toolbar copy under DataSpell; in every other place this provider
      // keeps it visible.
      addVisibleProvider { _, event ->
        val isDataSpellToolbar = event.place == ActionPlaces.EDITOR_TOOLBAR && PlatformUtils.isDataSpell()
        !isDataSpellToolbar
      }
    }
  }
}
