package com.intellij.jupyter.core.jupyter.connections.execution.notebook

import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.impl.EditorImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Follows the kernel session of a notebook editor: when the session goes away, cells still shown as queued or
 * running in the editor are shown as cancelled, as nothing will run them any more.
 */
object JupyterNotebookConnectionListener {
  fun initFor(editor: EditorImpl) {
    // Tied to the editor's disposable, so the listener is dropped with the editor.
    JupyterExecutionListener.register(editor.disposable, object : JupyterExecutionListener {
      override suspend fun sessionDeleted(session: JupyterNotebookSession) {
        // Sessions of other notebooks are ignored.
        if (session.virtualFile != editor.notebookFileOrNull) return
        // Cell state changes on the EDT. The editor may have been disposed before the switch
        // happened, hence the check below.
        withContext(Dispatchers.EDT) {
          if (editor.isDisposed) return@withContext
          NotebookCellInlayManager.get(editor)?.cells?.forEach { cell ->
            val status = cell.executionStatus.get()
            // Done, failed or already cancelled cells keep their status. Only the status field
            // changes; the rest is copied.
            if (status.status == ProgressStatus.QUEUED || status.status == ProgressStatus.RUNNING) {
              cell.executionStatus.set(status.copy(status = ProgressStatus.CANCELLED))
            }
          }
        }
      }
    })
  }
}
