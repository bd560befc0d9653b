package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Coroutine scopes of the plug-in; they live as long as the application. */
object JupyterCoroutine {
  object Utils {
    /**
     * Read on each access, so it always follows the current application.
     */
    val scope: CoroutineScope get() = ApplicationManager.getApplication().coroutineScope

    /**
     * A new scope object on each access, sharing the application scope's job, so its coroutines
     * end with the application.
     */
    val ioScope: CoroutineScope get() = CoroutineScope(scope.coroutineContext + Dispatchers.IO)
  }
}

/** Runs [block] on a background thread of the application scope. */
fun launchBackground(block: suspend CoroutineScope.() -> Unit): Job = JupyterCoroutine.Utils.scope.launch(Dispatchers.Default, block = block)

/** Runs [block] on the EDT. */
fun launchEdt(block: suspend CoroutineScope.() -> Unit): Job = JupyterCoroutine.Utils.scope.launch(Dispatchers.EDT, block = block)

/** Runs [block] on a thread for blocking I/O. */
fun launchIO(block: suspend CoroutineScope.() -> Unit): Job = JupyterCoroutine.Utils.scope.launch(Dispatchers.IO, block = block)
