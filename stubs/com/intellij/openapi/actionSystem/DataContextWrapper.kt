// Stand-in for the host IDE's data context that wraps another one, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

/** Answers from its own [values] first, then from [parent]. */
open class DataContextWrapper(val parent: DataContext, private val values: Map<String, Any?> = emptyMap()) : DataContext {
  override fun getData(dataId: String): Any? = if (dataId in values) values[dataId] else parent.getData(dataId)
}
