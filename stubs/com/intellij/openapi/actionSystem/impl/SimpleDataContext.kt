// Stand-in for the host IDE's simple data contexts built from key/value pairs, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataContextWrapper
import com.intellij.openapi.actionSystem.DataKey

object SimpleDataContext {
  @JvmStatic
  fun <T> getSimpleContext(key: DataKey<in T>, value: T, parent: DataContext?): DataContext =
    DataContextWrapper(parent ?: DataContext.EMPTY_CONTEXT, mapOf(key.name to value))

  @JvmStatic
  fun builder(): Builder = Builder()

  class Builder {
    private val values = LinkedHashMap<String, Any?>()

    fun <T> add(key: DataKey<in T>, value: T?): Builder = apply { values[key.name] = value }

    fun build(): DataContext = DataContextWrapper(DataContext.EMPTY_CONTEXT, values.toMap())
  }
}
