package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.jupyter.core.jupyter.helper.NOTEBOOK_VIRTUAL_FILE_KEY
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Follows the notebook editors of a project: once the last editor of a notebook file is released, the link
 * from the file to its loaded notebook is dropped, so that opening it again loads the notebook afresh.
 */
@Service(Service.Level.PROJECT)
class NotebookFileListenerService(private val project: Project) {
  /**
   * Guards that the listener is added at most once per project.
   */
  private val installed = AtomicBoolean(false)

  fun installListenerIfNeeded() {
    // compareAndSet lets only one of several concurrent callers install the listener.
    if (!installed.compareAndSet(false, true)) return
    // The project is the parent disposable, so the listener is removed when the project closes.
    EditorFactory.getInstance().addEditorFactoryListener(object : EditorFactoryListener {
      override fun editorReleased(event: EditorFactoryEvent) {
        val editor = event.editor
        // The editor factory is application-wide, so editors of other projects arrive here too.
        if (editor.project !== project) return
        val file = editor.notebookFileOrNull?.file ?: return
        // While another live editor of the file exists, it still uses the loaded notebook. The
        // released editor may still be listed, so it is excluded.
        if (JupyterHelper.getAllJupyterEditorsByOriginalVirtualFile(file).orEmpty().any { it !== editor && !it.isDisposed }) return
        file.putUserData(NOTEBOOK_VIRTUAL_FILE_KEY, null)
      }
    }, project)
  }

  companion object {
    fun getInstance(project: Project): NotebookFileListenerService = project.service()
  }
}
