/*
 * Mirrors cell selection in the notebook editor into the structure view. It subscribes to the
 * project's cell-selection topic and selects the first element the view returns for the selected
 * cell's interval. Navigation started from the structure view should run inside
 * withNavigationFlag, so the selection event it causes is ignored rather than echoed back.
 */
package com.intellij.jupyter.core.jupyter.structure.model

import com.intellij.jupyter.core.jupyter.structure.JupyterStructureViewComponent
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewCellElement
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.ui.JupyterCellSelectionNotifier
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile

class JupyterStructureViewSelectionManager(
  project: Project,
  private val structureView: JupyterStructureViewComponent
) : JupyterCellSelectionNotifier, Disposable.Default {

  private var navigateInProgress = false

  init {
    // The connection ends when this manager is disposed, and the next line disposes the manager
    // together with the view.
    project.messageBus.connect(this).subscribe(JupyterCellSelectionNotifier.TOPIC, this)
    Disposer.register(structureView, this)
  }

  companion object {
    private val KEY: Key<JupyterStructureViewSelectionManager> = Key.create("JUPYTER_STRUCTURE_VIEW_SELECTION_MANAGER")

    fun get(psiFile: JupyterFile): JupyterStructureViewSelectionManager? {
      return psiFile.getUserData(KEY)
    }

    fun install(psiFile: JupyterFile, manager: JupyterStructureViewSelectionManager) {
      psiFile.putUserData(KEY, manager)
    }
  }

  /**
   * The flag is cleared in finally, so syncing resumes even if block throws; a nested call clears
   * it on its own exit.
   */
  fun withNavigationFlag(block: () -> Unit) {
    navigateInProgress = true
    try {
      block()
    }
    finally {
      navigateInProgress = false
    }
  }

  override fun cellSelected(interval: NotebookCellLines.Interval, editor: Editor) {
    // Prevent cycling navigation via a flag
    if (navigateInProgress) return

    val elementsToSelect = structureView.getElementsByInterval(interval)
    val firstRelevant = elementsToSelect?.firstOrNull()
    if (firstRelevant != null) {
      structureView.select(firstRelevant, false)
    }
  }
}
