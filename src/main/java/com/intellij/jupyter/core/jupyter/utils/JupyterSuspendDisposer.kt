/*
 * Bridges suspending cleanup code into blocking callers, and exposes a per-project closing flag
 * kept in the project's user data.
 */
package com.intellij.jupyter.core.jupyter.utils

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

object JupyterSuspendDisposer {

  // On the EDT the disposal runs under a modal progress, elsewhere it blocks the calling thread
  fun disposeSuspend(project: Project, @NlsContexts.ModalProgressTitle title: String, disposable: suspend () -> Unit) {
    if (ApplicationManager.getApplication().isDispatchThread) {
      runWithModalProgressBlocking(project, title) { disposable() }
    }
    else {
      runBlockingMaybeCancellable { disposable() }
    }
  }

  val JUPYTER_PROJECT_CLOSING_KEY: Key<Unit> = Key("JupyterProjectClosingListener")

  fun Project.isProjectClosing() : Boolean {
    // Any value stored under the key marks the project as closing, and since the value can only be
    // Unit, only its presence matters.
    return getUserData(JUPYTER_PROJECT_CLOSING_KEY) != null
  }
}
