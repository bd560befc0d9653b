/*
 * Runs a local Jupyter server process for one managed configuration. Under a mutex, start returns
 * the stored parameters while the last launched process is alive. Otherwise it launches on the IO
 * dispatcher: it picks a port, makes a token, starts the process and polls the port until it
 * accepts connections, failing if the process exits or the timeout passes. stop and dispose
 * destroy the process without taking the mutex.
 */
package com.intellij.jupyter.core.jupyter.server.common

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.auth.token.JupyterTokenAuthParams
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterlabProcessInitException
import com.intellij.jupyter.core.jupyter.connections.managed.JupyterManagedServerProcessHandler
import com.intellij.jupyter.core.jupyter.connections.managed.JupyterRuntimeManagedServerInfo
import com.intellij.jupyter.core.jupyter.connections.managed.state.JupyterManagedServerState
import com.intellij.jupyter.core.jupyter.connections.managed.state.JupyterServerStarted
import com.intellij.jupyter.core.jupyter.connections.managed.state.JupyterServerStopped
import com.intellij.jupyter.core.jupyter.connections.managed.waitUntilServerReachable
import com.intellij.jupyter.core.jupyter.connections.runtime.JupyterHttpParams
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.security.SecureRandom
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

/**
 * Starts and stops a local `jupyter server` (`--no-browser --allow-root` by default) with the
 * interpreter of [info], on a free loopback port and with a token of its own.
 */
class JupyterServerController(val info: JupyterRuntimeManagedServerInfo) : Disposable {
  /**
   * Set to Started only after a launch succeeds and to Stopped by stop; it is volatile so readers
   * on other threads see the latest value.
   */
  @Volatile
  var state: JupyterManagedServerState = JupyterServerStopped
    private set

  @Volatile
  private var handler: JupyterManagedServerProcessHandler? = null
  private val mutex = Mutex()

  /** Starts the server unless it runs already, and waits until it answers. */
  suspend fun start(): JupyterConnectionParameters = mutex.withLock {
    (state as? JupyterServerStarted)?.takeIf { handler?.isProcessTerminated == false }?.let { return it.connectionParameters }
    // Both checks run under the mutex, so concurrent callers launch at most one process.
    withContext(Dispatchers.IO) { launchServer() }
  }

  private suspend fun launchServer(): JupyterConnectionParameters {
    // Port 0 lets the OS choose a free loopback port. port_retries=0 keeps the server on exactly
    // that port, which the reachability check and the URL below depend on.
    val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    // 24 random bytes become 48 lowercase hex characters, two per byte.
    val token = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
    val command = listOf(info.pythonPath, "-m", "jupyter", "server") +
                  info.config.argv.split(' ').filter { it.isNotBlank() } +
                  listOf("--ServerApp.ip=$HOST", "--ServerApp.port=$port", "--ServerApp.port_retries=0",
                         "--ServerApp.token=$token", "--ServerApp.root_dir=${info.rootDirectory}")
    // The token is masked in the log line.
    LOG.info("Starting Jupyter server: ${command.joinToString(" ").replace(token, "***")}")
    val newHandler = try {
      JupyterManagedServerProcessHandler(GeneralCommandLine(command).withWorkDirectory(info.rootDirectory).withEnvironment(info.config.environmentVariables))
    }
    catch (e: Exception) {
      throw JupyterlabProcessInitException(info.project, null, e)
    }
    // Stored before the wait so stop can destroy a process that is still starting.
    handler = newHandler
    newHandler.startNotify()

    val deadline = TimeSource.Monotonic.markNow() + START_TIMEOUT
    while (!isListening(port)) {
      // The process is destroyed and the launch fails; state is left as it was.
      if (newHandler.isProcessTerminated || newHandler.isProcessTerminating || deadline.hasPassedNow()) {
        newHandler.destroyProcess()
        throw JupyterlabProcessInitException(info.project, newHandler, null)
      }
      // Waits up to about a second for the server to answer before the socket is tried again.
      coroutineScope { waitUntilServerReachable(TimeSource.Monotonic.markNow() + 1.seconds, HOST, port) }
    }
    val httpParams = JupyterHttpParams(URI("http://$HOST:$port/"), JupyterTokenAuthParams(token), "$HOST:$port")
    return JupyterConnectionParameters(info.config.id, httpParams, info.config, info).also { state = JupyterServerStarted(it) }
  }

  /**
   * Any connection failure counts as not listening.
   */
  private fun isListening(port: Int): Boolean = runCatching { Socket(HOST, port).close() }.isSuccess

  /** Ends the server process. */
  fun stop() {
    state = JupyterServerStopped
    handler?.destroyProcess()
    handler = null
  }

  override fun dispose() = stop()

  private companion object {
    val LOG = logger<JupyterServerController>()
    val HOST: String = InetAddress.getLoopbackAddress().hostAddress
    val START_TIMEOUT = 60.seconds
  }
}
