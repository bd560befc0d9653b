/*
 * Polls a host and port until a HEAD request to /api/status gets at least one byte back, the
 * deadline passes, or the scope is cancelled. Failed attempts are logged at debug level and
 * retried after 500 ms, and returning gives no sign of which case ended the loop.
 */
package com.intellij.jupyter.core.jupyter.connections.managed

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.time.TimeSource

internal suspend fun CoroutineScope.waitUntilServerReachable(finishPollingAt: TimeSource.Monotonic.ValueTimeMark,
                                                             host: String,
                                                             port: Int) {
  val logger = Logger.getInstance(CoroutineScope::class.java)
  while (finishPollingAt.hasNotPassedNow() && isActive) {
    val socket = Socket()
    try {
      // A null or non-positive remaining time ends polling without another attempt.
      val timeRemaining = timeRemainsMillis(finishPollingAt) ?: break
      if (timeRemaining <= 0) break
      socket.setSoLinger(true, 0)
      // Bounds the read below by the remaining time, and a timeout there is caught and retried.
      socket.soTimeout = timeRemaining
      socket.connect(InetSocketAddress(host, port), timeRemaining)
      val out = OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8)
      out.write("HEAD /api/status HTTP/1.1\r\nHost: ${host}:$port\r\nConnection: close\r\n\r\n")
      out.flush()
      // If we can read the response from the server, then it is reachable.
      if (socket.getInputStream().read() != -1) break
    }
    catch (e: Exception) {
      logger.debug("Jupyter reachability check failed (Host: $host:$port), retrying... ${e.message}")
      yield()
      delay(500)
    }
    finally {
      runCatching { socket.close() }
    }
  }
}
