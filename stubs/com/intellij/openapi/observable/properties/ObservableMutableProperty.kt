// Stand-in for the host IDE's observable mutable property, so that the plug-in runs outside the IDE.
package com.intellij.openapi.observable.properties

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)
}
