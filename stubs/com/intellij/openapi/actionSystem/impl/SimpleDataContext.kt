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
  fun <T> getSimpleContext(key: DataKey<in T>, value: T): DataContext = getSimpleContext(key, value, null)

  @JvmStatic
  fun getProjectContext(project: com.intellij.openapi.project.Project): DataContext =
    getSimpleContext(com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT, project)

  @JvmStatic
  fun builder(): Builder = Builder()

  class Builder {
    private val values = LinkedHashMap<String, Any?>()
    private var parent: DataContext = DataContext.EMPTY_CONTEXT

    fun <T> add(key: DataKey<in T>, value: T?): Builder = apply { values[key.name] = value }

    fun setParent(parent: DataContext?): Builder = apply { this.parent = parent ?: DataContext.EMPTY_CONTEXT }

    fun build(): DataContext = DataContextWrapper(parent, values.toMap())
  }
}
