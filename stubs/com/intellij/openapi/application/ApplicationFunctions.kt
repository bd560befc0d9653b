// Stand-in for the host IDE's coroutine helpers of the application (EDT dispatcher, read/write actions), so that the plug-in runs outside the IDE.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

/** Runs coroutines on Swing's event dispatch thread, the host's EDT; already on it, it runs in place. */
private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !SwingUtilities.isEventDispatchThread()

  override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)

  override fun toString(): String = "Dispatchers.EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = EdtDispatcher

/** Runs [action] on the EDT under the write lock. */
suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }

suspend fun <T> writeAction(action: () -> T): T = edtWriteAction(action)

/**
 * Plain blocking read; the IDE's restarts when a write action intervenes.
 */
suspend fun <T> readAction(action: () -> T): T = runReadAction(action)

/** Runs [action] with the right to take the write lock later (in place: the stand-in has one lock holder, the EDT). */
fun <T> writeIntentReadAction(action: () -> T): T = action()
