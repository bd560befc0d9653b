/*
 * Restores a Jupyter session for a notebook editor whose file is bound to a configured remote
 * server, then checks whether that server's kernel is still working. After a short delay, a busy
 * kernel makes every cell show RUNNING, flags the editor with a user-data key and shows a busy
 * notification. An idle kernel instead puts back the saved cell statuses, shows an idle
 * notification and fetches the session history. `install` attaches one watcher to the editor and
 * ties its disposal to the editor, while `restoreSessionIfEnabled` starts the attempt in the
 * background when auto-reconnect is enabled. A session-deleted listener resets all of this state.
 */
package com.intellij.jupyter.core.executor.kernel.session.restore

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.JupyterRemoteSessionHistoryRetrieverProvider
import com.intellij.jupyter.core.editor.getAllIntervalPointers
import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionParameterSettingsUtils
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.JupyterCoroutine
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchEdt
import com.intellij.jupyter.core.jupyter.helper.getEditor
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.NotebookVisualizationCoroutine
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.removeUserData
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Attempts to restore an existing session to a remote server.
 * Installed inside an existing [EditorImpl] once.
 */
internal class JupyterRestoreRemoteSessionWatch private constructor(private val editor: EditorImpl) : Disposable.Default {
  /**
   * Set to true only by handleBusy and cleared by handleIdle and reset; actions read it through
   * AnActionEvent.sessionRestoring.
   */
  var isRestoringKernelBusy = false
    private set
  // Saves an information what execution status was active before restoring session
  // Needed for restoring back last cell status properly
  private var pointerToIdleStatus: MutableMap<NotebookIntervalPointer, EditorCell.ExecutionStatus> = linkedMapOf()
  /**
   * Child of the shared IO scope, cancelled when this watcher is disposed, so a pending delayed
   * kernel check dies with the editor.
   */
  private val scope = JupyterCoroutine.Utils.ioScope.childScope("JupyterReconnectRemoteSessionWatch").apply {
    Disposer.register(this@JupyterRestoreRemoteSessionWatch) {
      cancel(CancellationException("Disposed JupyterRestoreRemoteSessionWatch"))
    }
  }
  /**
   * Kept so that reset can cancel the delayed busy/idle check if the session is deleted before the
   * delay ends.
   */
  private var kernelBusyJob: Job? = null
  private val inlayManager: NotebookCellInlayManager?
    get() = NotebookCellInlayManager.get(editor)

  init {
    // The watcher itself is passed as the first argument, so the listener is tied to this
    // instance.
    JupyterExecutionListener.register(this, object : JupyterExecutionListener {
      override suspend fun sessionDeleted(session: JupyterNotebookSession) {
        reset()
      }
    })
  }

  /**
   * Every path ends in exactly one success or failure report; success only means the delayed
   * kernel check was scheduled, not that the kernel turned out busy or idle.
   */
  suspend fun attemptSessionRestore() {
    // Handle the situation when no notebook has been opened to restore the session for
    val notebookFile = editor.notebookFileOrNull
    val project = editor.project
    if (project == null || notebookFile == null) {
      reportFailure()
      return
    }

    // Fails when a session already exists for the file, so a notebook with a live session is never
    // restored again.
    if (!canRestoreSession(project, notebookFile)) {
      reportFailure()
      return
    }

    val session = JupyterExecutionManager.getInstance(project, notebookFile).getOrCreateSession()
    if (handleCreatedSession(session)) {
      reportSuccess()
    }
    else {
      reportFailure()
    }
  }

  /**
   * Should reset anything to not-restoring state.
   */
  private fun reset() {
    // The cancel comes first so that a pending check cannot mark cells running after they have
    // been put back.
    kernelBusyJob?.cancel()
    if (isRestoringKernelBusy) restoreRunningStateForAllCells()
    isRestoringKernelBusy = false
    editor.putUserData(BUSY_KERNEL_KEY, null)
  }

  private fun handleCreatedSession(session: JupyterNotebookSession): Boolean {
    // With the registry flag off, the session stays created but the attempt is still reported as a
    // failure.
    if (!Registry.`is`("jupyter.reconnect.existing.kernel.remote.server")) return false
    val project = editor.project ?: return false
    val notebookFile = editor.notebookFileOrNull ?: return false
    val serverConfig = JupyterConnectionSettingsManager.getInstance().getConfigForVirtualFileOrDefault(notebookFile, project)
    if (serverConfig !is JupyterConfiguredServerConfig) return false

    val manager = JupyterExecutionManager.getInstance(project, notebookFile)
    // A kernel already working right after getOrCreateSession returns false, so no delayed check
    // is scheduled and a failure is reported.
    if (manager.isKernelWorking()) return false

    kernelBusyJob = scope.launch {
      // Waits 750 ms, then reads isKernelWorking once; the value at that moment alone decides
      // between busy and idle handling.
      delay(IDLE_STATUS_TIMEOUT)
      if (manager.isKernelWorking()) handleBusy(session) else handleIdle(session)
    }

    return true
  }

  private suspend fun handleIdle(session: JupyterNotebookSession) {
    val notebookPath = session.pathFromRoot
    JupyterNotification.showReconnectedKernelIdle(notebookPath)
    // The busy flag and key are cleared before cells are restored, undoing any earlier handleBusy
    // on this watcher.
    isRestoringKernelBusy = false
    restoreRunningStateForAllCells()
    editor.putUserData(BUSY_KERNEL_KEY, null)
    restoreSessionHistory(session)
  }

  private suspend fun handleBusy(session: JupyterNotebookSession) {
    isRestoringKernelBusy = true
    editor.putUserData(BUSY_KERNEL_KEY, Unit)
    // The client is marked busy before the cells are switched to RUNNING.
    session.internalClient.setBusyState()
    setRunningStateForAllCells()
    val notebookPath = session.pathFromRoot
    JupyterNotification.showReconnectedKernelBusy(notebookPath)
  }

  private suspend fun restoreSessionHistory(session: JupyterNotebookSession) {
    JupyterRemoteSessionHistoryRetrieverProvider.getRetriever(session, editor)?.retrieveHistory()
  }

  /**
   * Runs on the EDT and records each cell's current status in pointerToIdleStatus before
   * overwriting it, so restoreRunningStateForAllCells can put it back later.
   */
  private suspend fun setRunningStateForAllCells() = withContext(Dispatchers.EDT) {
    val pointers = editor.getAllIntervalPointers()
    pointers.forEach {
      inlayManager?.getCell(it)?.let { cell ->
        pointerToIdleStatus[it] = cell.executionStatus.get()
        val runningStatus = EditorCell.ExecutionStatus(ProgressStatus.RUNNING, null, null, null)
        cell.executionStatus.set(runningStatus)
      }
    }
  }

  /**
   * Thread-safe
   */
  private fun restoreRunningStateForAllCells() = launchEdt {
    // A cell with no saved status, such as one added while the kernel was busy, gets a status with
    // every field null.
    editor.getAllIntervalPointers().forEach {
      inlayManager?.getCell(it)?.let { cell ->
        val status = pointerToIdleStatus[it] ?: EditorCell.ExecutionStatus(null, null, null, null)
        cell.executionStatus.set(status)
      }
    }
  }

  /**
   * Both reports go through the same collector call, differing only in the boolean.
   */
  private fun reportSuccess() = JupyterFeaturesCollector.onRestoreRemoteSessionClicked(true)

  private fun reportFailure() = JupyterFeaturesCollector.onRestoreRemoteSessionClicked(false)

  companion object {
    // Delay in milliseconds between creating the session and reading the kernel state.
    private const val IDLE_STATUS_TIMEOUT = 750L
    private val JUPYTER_RESTORE_REMOTE_SESSION_WATCH = Key<JupyterRestoreRemoteSessionWatch>("JupyterRestoreRemoteSessionWatch")
    // Holds Unit while the kernel is treated as busy; writing null removes the entry.
    val BUSY_KERNEL_KEY = Key<Unit>("busyKernel")

    val EditorImpl.restoreSessionWatch: JupyterRestoreRemoteSessionWatch?
      get() = getUserData(JUPYTER_RESTORE_REMOTE_SESSION_WATCH)

    // The watcher is registered for disposal with the editor, and a second registration removes
    // the user-data entry so later lookups return null.
    fun install(editor: EditorImpl) {
      val watch = JupyterRestoreRemoteSessionWatch(editor)
      EditorUtil.disposeWithEditor(editor, watch)
      editor.putUserData(JUPYTER_RESTORE_REMOTE_SESSION_WATCH, watch)
      EditorUtil.disposeWithEditor(editor) { editor.removeUserData(JUPYTER_RESTORE_REMOTE_SESSION_WATCH) }
    }

    // Returns without doing anything when the editor has no project or notebook file, and it only
    // calls attemptSessionRestore when the state is ENABLED and a watcher is installed.
    fun restoreSessionIfEnabled(editor: EditorImpl) {
      val project = editor.project ?: return
      val notebookFile = editor.notebookFileOrNull ?: return
      val file = notebookFile.file

      NotebookVisualizationCoroutine.Utils.launchBackground {
        if (getAutoReconnectState(project, file) == AutoReconnectState.ENABLED) {
          editor.restoreSessionWatch?.attemptSessionRestore()
        }
      }
    }

    /**
     * Returns true only if all requirements are satisfied.
     */
    fun canRestoreSession(project: Project, notebookFile: BackedNotebookVirtualFile): Boolean {
      // Both conditions must hold: the file uses a configured server, and no session exists yet.
      if (!JupyterConnectionParameterSettingsUtils.isConfiguredServer(project, notebookFile.file)) return false
      return !JupyterExecutionManager.getInstance(project, notebookFile).hasSession()
    }

    // NOT_CONFIGURED covers a null project or file and settings that are not a
    // JupyterConfiguredServerConfig; otherwise reconnectAutomatically picks ENABLED or DISABLED.
    fun getAutoReconnectState(project: Project?, virtualFile: VirtualFile?): AutoReconnectState {
      if (project == null || virtualFile == null) return AutoReconnectState.NOT_CONFIGURED
      val serverSettings = JupyterConnectionParameterSettingsUtils.getSettings(project, virtualFile)
      val serverConfig = serverSettings as? JupyterConfiguredServerConfig ?: return AutoReconnectState.NOT_CONFIGURED

      return if (serverConfig.reconnectAutomatically) AutoReconnectState.ENABLED else AutoReconnectState.DISABLED
    }

    val AnActionEvent.sessionRestoring: Boolean
      get() {
        // Returns false when the data context has no EditorImpl or that editor has no watcher
        // installed.
        val actionEditor = dataContext.getEditor() as? EditorImpl ?: return false
        val restoreSessionWatch = actionEditor.restoreSessionWatch ?: return false
        return restoreSessionWatch.isRestoringKernelBusy
      }
  }
}
