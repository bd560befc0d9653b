/*
 * Refreshes the notebook structure view when a cell starts or stops executing or when the kernel
 * session for this editor's file is deleted. Cell events push the cell pointer into a one-slot
 * flow. A coroutine debounces that flow, switches to the EDT, finds the PSI file under a read
 * action and tells its structure view model to fire an update. Session deletion refreshes at once,
 * without the debounce. `install` ties the updater's lifetime to the editor's disposable.
 */
package com.intellij.jupyter.core.jupyter.structure.model

import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.jupyter.actions.CellExecutionListener
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionStatus
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.JupyterCoroutine
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.psi.PsiManager
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile
import java.time.ZonedDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

class JupyterStructureViewUpdater(private val editor: Editor) : CellExecutionListener, Disposable.Default {

  /**
   * With replay 1, no extra buffer and DROP_OLDEST, a newer pointer replaces an unread one, so
   * `tryEmit` never fails or suspends. Which cell it names does not matter, since the collector
   * refreshes the whole model.
   */
  private val updateRequests = MutableSharedFlow<NotebookIntervalPointer>(1, 0, BufferOverflow.DROP_OLDEST)
  private val coroutineScope = JupyterCoroutine.Utils.scope.childScope(
    name = "JupyterStructureViewUpdater",
    context = Dispatchers.Default
  )

  init {
    // Cancelling the scope on disposal stops the debounce collector, so no refresh runs after the
    // editor is gone.
    Disposer.register(this) { coroutineScope.cancel(CancellationException("Disposed JupyterStructureViewUpdater")) }
    val notebookFile = editor.notebookFileOrNull

    // If the editor has no notebook file, no cell listener is added, but the session listener
    // below is still registered.
    notebookFile?.notebook?.listeners?.cellExecutionListeners?.addListener(this, this)

    JupyterExecutionListener.register(this, object : JupyterExecutionListener {
      override suspend fun sessionDeleted(session: JupyterNotebookSession) {
        // Deleting a session for any other file is ignored.
        if (editor.notebookFileOrNull == session.virtualFile) {
          resetExecutionStates()
        }
      }
    })

    @OptIn(FlowPreview::class)
    coroutineScope.launch {
      // Bursts collapse into one update: emissions at 0 ms and 300 ms give a single refresh about
      // 500 ms after the last one, near 800 ms.
      updateRequests
        .debounce(TIMEOUT_MILLIS.milliseconds)
        .collect {
        // The model lookup needs the EDT and a read action; if the editor has lost its file or
        // project, the refresh is skipped.
        withContext(Dispatchers.EDT) {
          val backedFile = editor.notebookFileOrNull ?: return@withContext
          val project = editor.project ?: return@withContext
          readAction {
            val psiFile = PsiManager.getInstance(project).findFile(backedFile.file) as? JupyterFile ?: return@readAction
            JupyterStructureViewModel.get(psiFile)?.fireModelUpdate()
          }
        }
      }
    }
  }

  override fun executionStarted(cellPointer: NotebookIntervalPointer, startTime: ZonedDateTime) {
    updateIcons(cellPointer)
  }

  override fun executionStopped(cellPointer: NotebookIntervalPointer, jupyterStatus: JupyterExecutionStatus, endTime: ZonedDateTime) {
    updateIcons(cellPointer)
  }

  private fun updateIcons(cellPointer: NotebookIntervalPointer) {
    updateRequests.tryEmit(cellPointer)
  }

  /**
   * This is the same refresh the collector runs, but it runs at once, so the structure view drops
   * execution states right after the session is deleted.
   */
  private suspend fun resetExecutionStates() {
    withContext(Dispatchers.EDT) {
      val backedFile = editor.notebookFileOrNull ?: return@withContext
      val project = editor.project ?: return@withContext
      readAction {
        val psiFile = PsiManager.getInstance(project).findFile(backedFile.file) as? JupyterFile ?: return@readAction
        JupyterStructureViewModel.get(psiFile)?.fireModelUpdate()
      }
    }
  }

  companion object {
    private const val TIMEOUT_MILLIS = 500L
    
    fun install(editor: EditorImpl) {
      val updater = JupyterStructureViewUpdater(editor)
      Disposer.register(editor.disposable, updater)
    }

    /**
     * This acts on the currently selected text editor, not on an updater's editor, and runs the
     * read action on the calling thread.
     */
    fun fireUpdate(project: Project) {
      val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
      val backedFile = editor.notebookFileOrNull ?: return
      ReadAction.run<Throwable> {
        val psiFile = PsiManager.getInstance(project).findFile(backedFile.file) as? JupyterFile ?: return@run
        JupyterStructureViewModel.get(psiFile)?.fireModelUpdate()
      }
    }
  }
}
