// Stand-in for the host IDE's data sink that UI components fill, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

/** Collects the values a component offers; [values] by key name. */
class DataSink {
  val values: MutableMap<String, Any?> = LinkedHashMap()

  operator fun <T> set(key: DataKey<T>, value: T?) {
    values[key.name] = value
  }
}
