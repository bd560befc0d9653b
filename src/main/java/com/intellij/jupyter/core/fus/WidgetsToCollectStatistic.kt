package com.intellij.jupyter.core.fus

/**
 * Widget libraries whose use is counted; any other widget module counts as [OTHER].
 */
enum class WidgetsToCollectStatistic(private val moduleName: String) {
  IPYWIDGETS("@jupyter-widgets"),
  PLOTLY("plotly"),
  BOKEH("bokeh"),
  BQPLOT("bqplot"),
  IPYLEAFLET("jupyter-leaflet"),
  IPYVOLUME("ipyvolume"),
  IPYVUETIFY("jupyter-vuetify"),
  QGRID("qgrid"),
  OTHER("");

  companion object {
    /** The entry whose module name the widget's module name starts with. */
    fun parse(widget: String): WidgetsToCollectStatistic {
      val name = widget.lowercase()
      // Names are lowercased first, so "Plotly-ext" matches PLOTLY by prefix; OTHER is never
      // matched, only returned as the fallback.
      return entries.firstOrNull { it != OTHER && name.startsWith(it.moduleName) } ?: OTHER
    }
  }
}
