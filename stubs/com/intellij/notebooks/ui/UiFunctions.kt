// Stand-in for the notebook platform's observable-property helpers, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableProperty

/** Calls [listener] with the current value now and with each new value until [parentDisposable] is disposed. */
fun <T> ObservableProperty<T>.bind(parentDisposable: Disposable?, listener: (T) -> Unit) {
  listener(get())
  afterChange(parentDisposable, listener)
}

@JvmName("bindProperty")
fun <T> bind(property: ObservableProperty<T>, parentDisposable: Disposable?, listener: (T) -> Unit) = property.bind(parentDisposable, listener)

/** Calls [listener] after each change to a value different from the previous one. */
fun <T> ObservableProperty<T>.afterDistinctChange(parentDisposable: Disposable?, listener: (T) -> Unit) {
  var last = get()
  afterChange(parentDisposable) { value ->
    if (value != last) {
      last = value
      listener(value)
    }
  }
}
