// Stand-in for the host IDE's mutable reference holder, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

class Ref<T>(@Volatile private var value: T? = null) {
  fun get(): T? = value

  fun set(value: T?) {
    this.value = value
  }
}
