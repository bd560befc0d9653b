/*
 * Holds execution listeners added at runtime; each is removed when the disposable passed with it
 * is disposed.
 */
package com.intellij.jupyter.core.executor

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** Execution listeners registered at runtime, each until its disposable is disposed. */
@Service(Service.Level.APP)
class JupyterRuntimeListenerRegistry {
  private val registered = CopyOnWriteArrayList<JupyterExecutionListener>()

  /**
   * Returns a copy, so callers can iterate it while listeners are added or removed.
   */
  val listeners: List<JupyterExecutionListener> get() = registered.toList()

  fun registryListener(disposable: Disposable, listener: JupyterExecutionListener) {
    registered += listener
    Disposer.register(disposable) { registered -= listener }
  }
}
