// Stand-in for the host IDE's Disposer tree, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val parents = IdentityHashMap<Disposable, Disposable>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  fun newDisposable(debugName: String = ""): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = "Disposable($debugName)"
  }

  fun newDisposable(parent: Disposable): Disposable = newDisposable().also { register(parent, it) }

  @Synchronized
  fun register(parent: Disposable, child: Disposable) {
    // Unlike the IDE's Disposer, which throws when the parent is already disposed, this stub
    // disposes the child at once and returns.
    if (parent in disposed) {
      dispose(child)
      return
    }
    parents.remove(child)?.let { children[it]?.remove(child) }
    children.getOrPut(parent) { mutableListOf() }.add(child)
    parents[child] = parent
  }

  @Synchronized
  fun isDisposed(disposable: Disposable): Boolean = disposable in disposed

  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      parents.remove(disposable)?.let { children[it]?.remove(disposable) }
      children.remove(disposable).orEmpty().reversed()
    }
    kids.forEach { dispose(it) }
    disposable.dispose()
  }
}
