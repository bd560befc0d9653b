// Stand-in for the host IDE's progress indicators for coroutines, so that the plug-in runs outside the IDE: the titles of the running background ones are kept, the work runs in place.
package com.intellij.platform.ide.progress

import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import java.util.concurrent.CopyOnWriteArrayList

/** Titles of the background progress indicators shown now. */
val runningProgressTitles: MutableList<String> = CopyOnWriteArrayList()

/**
 * cancellable is ignored here; the IDE uses it to offer cancelling the indicator.
 */
suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean = true, action: suspend CoroutineScope.() -> T): T {
  runningProgressTitles += title
  try {
    return coroutineScope(action)
  }
  finally {
    runningProgressTitles -= title
  }
}

/** Runs [action] while the UI waits (the EDT keeps dispatching events); the calling thread waits for it. */
fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
  return runBlockingMaybeCancellable(action)
}
