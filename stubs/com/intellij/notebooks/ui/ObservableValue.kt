// Stand-in for the notebook platform's observable UI value, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** A value whose listeners are told each change, until their disposable is disposed. */
class ObservableValue<T>(@Volatile private var value: T) : ObservableMutableProperty<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  override fun get(): T = value

  override fun set(newValue: T) {
    value = newValue
    listeners.forEach { it(newValue) }
  }

  override fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit) {
    listeners.add(listener)
    parentDisposable?.let { Disposer.register(it) { listeners.remove(listener) } }
  }
}
