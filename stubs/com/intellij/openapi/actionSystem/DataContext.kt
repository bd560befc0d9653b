// Stand-in for the host IDE's data contexts (what an action sees: project, editor, file, ...), so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

fun interface DataContext {
  fun getData(dataId: String): Any?

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = getData(key.name) as T?

  companion object {
    @JvmField val EMPTY_CONTEXT: DataContext = DataContext { null }

    /** The values that [component] and its parents offer as [UiDataProvider]s, the nearest first. */
    fun forComponent(component: java.awt.Component?): DataContext = DataContext { dataId ->
      var c = component
      while (c != null) {
        if (c is UiDataProvider) {
          val sink = DataSink()
          c.uiDataSnapshot(sink)
          if (dataId in sink.values) return@DataContext sink.values[dataId]
        }
        c = c.parent
      }
      null
    }
  }
}
