package com.intellij.jupyter.core.fus

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.WidgetScriptSource
import com.intellij.notebooks.visualization.outputs.statistic.NotebookOutputKeyType
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-notebook record of what was already reported, so that each widget use, widget error and output type
 * is logged once per notebook.
 */
class JupyterEditorFeatureCollector {
  /**
   * Concurrent sets: add returns true only for the first caller, and that caller alone reports.
   */
  private val usedWidgets = ConcurrentHashMap.newKeySet<WidgetsToCollectStatistic>()
  /**
   * Tracked apart from uses, so a widget that already loaded can still report its first error.
   */
  private val failedWidgets = ConcurrentHashMap.newKeySet<WidgetsToCollectStatistic>()
  private val outputTypes = ConcurrentHashMap.newKeySet<NotebookOutputKeyType>()

  fun widgetUsed(widget: WidgetsToCollectStatistic, source: WidgetScriptSource.Source) {
    if (usedWidgets.add(widget)) JupyterFeaturesCollector.widgetIsLoaded(widget, source)
  }

  fun widgetError(widget: WidgetsToCollectStatistic) {
    if (failedWidgets.add(widget)) JupyterFeaturesCollector.widgetLoadError(widget)
  }

  fun outputShown(type: NotebookOutputKeyType) {
    if (outputTypes.add(type)) JupyterFeaturesCollector.registryOutputType(type)
  }
}
