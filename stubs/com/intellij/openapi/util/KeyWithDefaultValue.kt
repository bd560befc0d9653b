// Stand-in for the host IDE's keys with a default value (stored on first read), so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

abstract class KeyWithDefaultValue<T>(name: String) : Key<T>(name) {
  abstract val defaultValue: T

  companion object {
    @JvmStatic
    fun <T> create(name: String, defaultValue: () -> T): KeyWithDefaultValue<T> = object : KeyWithDefaultValue<T>(name) {
      override val defaultValue: T get() = defaultValue()
    }
  }
}
