// Stand-in for the host IDE's observable property helpers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable

/** Calls [listener] after each change of the property. */
fun <T> ObservableProperty<T>.whenPropertyChanged(parentDisposable: Disposable? = null, listener: (T) -> Unit) =
  afterChange(parentDisposable, listener)
