/*
 * Provides a toolbar action that marks the notebook in the current editor as trusted and then
 * rebuilds its web-based outputs. update shows the action only when the editor has a trust manager
 * and the notebook is not yet trusted, so the action disappears once it has been used.
 * actionPerformed trusts the notebook through that manager, then recreateWebOutputs reinstalls the
 * web view client and viewer in the background and refreshes cell inlays.
 */
package com.intellij.jupyter.core.jupyter.trust

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebViewer
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.helper.getEditor
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JupyterTrustAction: DumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {
  init {
    // Lets the toolbar render the action's text rather than only its icon.
    templatePresentation.putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Only EditorImpl editors are handled because recreateWebOutputs needs one, so for any other
    // editor the action does nothing.
    val editor = e.getEditor() as? EditorImpl ?: return
    JupyterNotebookTrustManager[editor]?.trustNotebook()
    recreateWebOutputs(editor)
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    val editor = e.getEditor() ?: return
    e.presentation.run {
      val manager = JupyterNotebookTrustManager[editor]
      isEnabledAndVisible = manager != null && !manager.isNotebookTrusted
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  fun recreateWebOutputs(editor: EditorImpl) {
    launchBackground {
      JupyterWebViewClient.reinstall(editor)
      JupyterWebViewer.reinstall(editor)
      // Cell inlays have to be refreshed on the EDT
      withContext(Dispatchers.EDT) {
        NotebookCellInlayManager[editor]?.refresh()
      }
    }
  }

  companion object {
    /**
     * The cast fails if the action registered under this id is missing or of another class.
     */
    fun getInstance() : JupyterTrustAction = ActionUtil.getAction("JupyterTrustAction") as JupyterTrustAction
  }
}
