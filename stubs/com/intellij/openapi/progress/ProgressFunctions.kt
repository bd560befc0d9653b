// Stand-in for the host IDE's cancellation helpers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import java.awt.Toolkit
import javax.swing.SwingUtilities
import kotlin.coroutines.coroutineContext

/** Throws a CancellationException when the calling coroutine is cancelled. */
suspend fun checkCanceled() {
  coroutineContext.ensureActive()
}

/**
 * Runs [action] to its end, blocking the calling thread. On the EDT the action runs on another thread
 * while the EDT keeps dispatching events, so an action that needs the EDT does not dead-lock.
 */
fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T {
  // Nothing here cancels the action, unlike the IDE's version, which stops it when the current
  // progress indicator is cancelled.
  if (!SwingUtilities.isEventDispatchThread()) return runBlocking(block = action)
  val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
  var result: Result<T>? = null
  Thread({
    result = runCatching { runBlocking(block = action) }
    loop.exit()
  }, "runBlockingMaybeCancellable").start()
  loop.enter()
  return result!!.getOrThrow()
}
