/*
 * Execution callback whose result is delivered through a deferred; completing the deferred
 * disposes the callback, and disposing it early cancels a still-active deferred.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.openapi.util.Disposer

import kotlinx.coroutines.CompletableDeferred

abstract class JupyterWaiterExecutionCallback<T> : JupyterExecutionCallback {

    val deferred: CompletableDeferred<T> = CompletableDeferred()

    /**
     * Stops reassignments of finishCallback from adding more than one completion listener.
     */
    private var completionListenerAdded = false

    /**
     * The first assignment adds the completion listener; it calls whichever callback was assigned
     * last, once.
     */
    var finishCallback: (Result<T>) -> Unit = {}
        set(value) {
            field = value
            if (completionListenerAdded) return
            completionListenerAdded = true
            deferred.invokeOnCompletion { completionException ->
                if (completionException != null) {
                    finishCallback.invoke(Result.failure(completionException))
                } else {
                    // Reached only after normal completion, so getCompleted has a value to return.
                    finishCallback.invoke(Result.success(deferred.getCompleted()))
                }
            }
        }

    init {
        deferred.invokeOnCompletion {
            Disposer.dispose(this)
        }
    }

    override fun dispose() {
        // Skips cancel once completed, since dispose also runs from the completion handler in
        // init.
        if (deferred.isActive) {
            deferred.cancel()
        }
    }
}
