/*
 * Shows a remote Jupyter server as a project-view tree node whose label, icon and children follow
 * a four-valued reachability state. Navigating to the node, or calling checkAndConnect, starts a
 * background job. Under a mutex, that job resolves connection parameters for the path's authority,
 * obtains a server, tries to connect its client, and maps the resulting status to a state. Each
 * real state change is logged, repaints the node and asks the async children loader to reload the
 * path, so getChildren is evaluated again against the new state.
 */
package com.intellij.jupyter.core.jupyter.remote.projectView.node

import com.intellij.CommonBundle
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.jupyter.core.jupyter.JupyterRemoteBundle
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.client.status.JupyterConnectionStatus
import com.intellij.jupyter.core.jupyter.connections.fus.JupyterConnectionsCollector
import com.intellij.jupyter.core.jupyter.connections.server.JupyterServers
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.jupyter.core.jupyter.remote.projectView.JupyterRemoteNodeAsyncChildrenLoader
import com.intellij.jupyter.core.jupyter.remote.projectView.JupyterRfsConnectionSetter
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteVirtualFile
import com.intellij.jupyter.core.jupyter.remote.vfs.utils.getJupyterServerConfig
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.notebooks.jupyter.core.icons.JupyterCoreIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A server root node that tracks its own connection state instead of listing remote children
 * directly.
 */
class JupyterRemoteServerNode(
  project: Project,
  remotePath: JupyterRemotePath,
  settings: ViewSettings?,
) : JupyterRemoteDirectoryNode(project, remotePath, settings) {

  /**
   * Serializes connection jobs, so a second request waits for the first to finish and then runs
   * the whole sequence again rather than overlapping it.
   */
  private val connectMutex = Mutex()

  private val rootNode: Boolean = true
  override fun isRootNode(): Boolean = rootNode

  /**
   * Prefers the configured server name and otherwise falls back to the node value; the `as String`
   * cast throws if that value is not a String.
   */
  private fun getServerName(): String {
    return remotePath.getJupyterServerConfig()?.name ?: value as String
  }

  enum class RemoteJupyterReachabilityStates {
    CONNECTED,
    CONNECTION_ERROR,
    LOADING,
    STOPPED
  }

  /**
   * Starts as STOPPED, so a fresh node shows a single not-loaded placeholder child until a
   * connection is attempted.
   */
  private var reachabilityState: RemoteJupyterReachabilityStates = RemoteJupyterReachabilityStates.STOPPED

  /**
   * An unchanged value returns early, so repeated statuses neither log a transition nor trigger
   * another reload. Otherwise the old-to-new pair is logged before the field changes, and the
   * reload runs after the repaint.
   */
  private fun setReachabilityState(value: RemoteJupyterReachabilityStates) {
    if (reachabilityState == value) return
    JupyterConnectionsCollector.logRfsConnect(reachabilityState, value)
    reachabilityState = value
    update()
    JupyterRemoteNodeAsyncChildrenLoader.getInstance(project).invalidateAndReloadPath(remotePath)
  }

  fun isReachable(): Boolean = reachabilityState == RemoteJupyterReachabilityStates.CONNECTED

  override fun update(presentation: PresentationData) {
    when (reachabilityState) {
      RemoteJupyterReachabilityStates.STOPPED -> updatePresentationForStopped(presentation)
      RemoteJupyterReachabilityStates.CONNECTED -> updatePresentationForConnected(presentation)
      RemoteJupyterReachabilityStates.CONNECTION_ERROR -> updatePresentationForUnreachableServer(presentation)
      RemoteJupyterReachabilityStates.LOADING -> updatePresentationForLoadingServer(presentation)
    }
  }

  /**
   * Only CONNECTED delegates to the directory listing. STOPPED yields one placeholder built for
   * this server, and the error and loading states show no children.
   */
  override fun getChildren(): List<AbstractTreeNode<*>> =
    when (reachabilityState) {
      RemoteJupyterReachabilityStates.STOPPED -> listOf(JupyterRemoteNotLoadedNode.forServerNode(this))
      RemoteJupyterReachabilityStates.CONNECTED -> super.getChildren()
      RemoteJupyterReachabilityStates.CONNECTION_ERROR -> EMPTY_LIST
      RemoteJupyterReachabilityStates.LOADING -> EMPTY_LIST
    }

  override fun isAlwaysLeaf() = false

  /**
   * A double click expands the node only once connected. In every other state it is left to
   * navigation, which starts connecting.
   */
  override fun expandOnDoubleClick(): Boolean {
    return reachabilityState == RemoteJupyterReachabilityStates.CONNECTED
  }

  override fun navigate(requestFocus: Boolean) {
    checkAndConnect()
  }

  /**
   * True in every state except CONNECTED, so activating an unconnected node runs navigate and
   * therefore checkAndConnect.
   */
  override fun canNavigate(): Boolean = reachabilityState != RemoteJupyterReachabilityStates.CONNECTED

  /**
   * Returns the launched job so a caller can wait for the attempt to finish.
   */
  fun checkAndConnect(): Job = launchBackground {
    connectMutex.withLock {
      // Runs before the settings lookup, inside the lock.
      JupyterRfsConnectionSetter.initBefore(project, JupyterRemoteVirtualFile(remotePath, true))
      val connectionSettingsManager = JupyterConnectionSettingsManager.getInstance()
      // Null when no settings exist for the authority or when they yield no parameters. That path
      // ends in CONNECTION_ERROR without showing a notification.
      val connectionParameters: JupyterConnectionParameters? =
        connectionSettingsManager.getConnectionSettingsForAuthority(remotePath.authority)?.getConnectionParameters(project, null)
      val jupyterServer = connectionParameters?.let {
        JupyterServers.getInstance().getOrCreateServer(it)
      }

      if (jupyterServer == null) {
        setReachabilityState(RemoteJupyterReachabilityStates.CONNECTION_ERROR)
      }
      else {
        // Set before the first attempt, so the node shows the animated loading text while
        // connecting.
        setReachabilityState(RemoteJupyterReachabilityStates.LOADING)
        var connectionStatus: JupyterConnectionStatus? = null
        try {
          // Attempts stop at the first success; an unsuccessful one is followed by a pause
          for (i in 0 until MAX_CONNECT_ATTAMPTS) {
            connectionStatus = jupyterServer.client.connect(false)
            if (connectionStatus is JupyterConnectionStatus.Success) break
            // Reached only after an unsuccessful attempt, because Success breaks first. A
            // first-try success therefore returns with no pause.
            delay(ATTEMPT_DELAY_INTERVAL)
          }
          // The loop runs at least once and at most MAX_CONNECT_ATTAMPTS (2) times, so
          // connectionStatus is always assigned before this point. With 2 attempts at 1000 ms each,
          // a server that keeps failing adds about 2 s of pauses before the final status is applied.
          updateConnectionStatus(connectionStatus!!)
          // Only Failed triggers a notification. NotStarted and Disposed quietly map to STOPPED
          // through updateConnectionStatus.
          if (connectionStatus is JupyterConnectionStatus.Failed) {
            JupyterNotification.notifyRfsError(project, JupyterRemoteBundle.message("Jupyter.remote.server.connection.error"),
                                               "server.connection.error", suggestToOpenSettings = true, throwable = connectionStatus.exception)
          }
        }
        catch(e: Throwable) {
          // Any Throwable raised by the connect calls, the pauses or the status mapping lands
          // here. It forces the error state and notifies with that throwable attached.
          setReachabilityState(RemoteJupyterReachabilityStates.CONNECTION_ERROR)
          JupyterNotification.notifyRfsError(project, JupyterRemoteBundle.message("Jupyter.remote.server.connection.error"),
                                             "server.connection.error", suggestToOpenSettings = true, throwable = e)
        }
        finally {
          // Repaints on every exit path, even when setReachabilityState returned early because the
          // state had not changed.
          update()
        }
      }
    }
  }

  /**
   * Maps each client status to a node state: Failed gives CONNECTION_ERROR, Success gives
   * CONNECTED, and both NotStarted and Disposed give STOPPED.
   */
  internal fun updateConnectionStatus(connectionStatus: JupyterConnectionStatus) {
    when (connectionStatus) {
      is JupyterConnectionStatus.Failed -> setReachabilityState(RemoteJupyterReachabilityStates.CONNECTION_ERROR)
      is JupyterConnectionStatus.NotStarted -> setReachabilityState(RemoteJupyterReachabilityStates.STOPPED)
      is JupyterConnectionStatus.Success -> setReachabilityState(RemoteJupyterReachabilityStates.CONNECTED)
      is JupyterConnectionStatus.Disposed -> setReachabilityState(RemoteJupyterReachabilityStates.STOPPED)
    }
  }

  private fun updatePresentationForStopped(presentation: PresentationData) {
    presentation.addText(getServerName(), SimpleTextAttributes.REGULAR_ATTRIBUTES)
    presentation.setIcon(JupyterCoreIcons.Server.Jupyter_stopped)
  }

  private fun updatePresentationForConnected(presentation: PresentationData) {
    presentation.presentableText = getServerName()
    presentation.setIcon(JupyterCoreIcons.Server.Jupyter_waiting)
  }

  /**
   * Shows the name in error colors, a space, and a gray unreachable message after it, alongside
   * the error icon.
   */
  private fun updatePresentationForUnreachableServer(presentation: PresentationData) {
    presentation.addText(getServerName(), SimpleTextAttributes.ERROR_ATTRIBUTES)
    presentation.addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    presentation.addText(PresentableNodeDescriptor.ColoredFragment(JupyterRemoteBundle.message("Jupyter.remote.server.is.unreachable"),
                                                                   SimpleTextAttributes.GRAY_ATTRIBUTES))
    presentation.setIcon(JupyterCoreIcons.Server.Jupyter_error)
  }

  /**
   * Shows the name followed by the standard gray loading text, with an animated icon while the
   * attempts run.
   */
  private fun updatePresentationForLoadingServer(presentation: PresentationData) {
    presentation.addText(getServerName(), SimpleTextAttributes.REGULAR_ATTRIBUTES)
    presentation.addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    presentation.addText(PresentableNodeDescriptor.ColoredFragment(CommonBundle.getLoadingTreeNodeText(),
                                                                   SimpleTextAttributes.GRAY_ATTRIBUTES))
    presentation.setIcon(AnimatedIcon.Default())
  }

  companion object {
    private val EMPTY_LIST = listOf<AbstractTreeNode<*>>()
    /**
     * With 2 attempts and a 1000 ms pause after each failure, a failing server stays in LOADING
     * for about two seconds plus connect time.
     */
    private val MAX_CONNECT_ATTAMPTS = 2
    private val ATTEMPT_DELAY_INTERVAL = 1000L
  }
}
