// Stand-in for the host IDE's observable property, so that the plug-in runs outside the IDE.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable

interface ObservableProperty<T> {
  fun get(): T

  /** Calls [listener] with the new value after each change; removed when [parentDisposable] is disposed. */
  fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit)
}
