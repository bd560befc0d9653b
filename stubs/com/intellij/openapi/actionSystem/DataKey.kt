// Stand-in for the host IDE's typed data keys of data contexts, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import java.util.concurrent.ConcurrentHashMap

class DataKey<T> private constructor(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

  override fun toString(): String = name

  companion object {
    private val keys = ConcurrentHashMap<String, DataKey<*>>()

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = keys.computeIfAbsent(name) { DataKey<T>(it) } as DataKey<T>
  }
}
