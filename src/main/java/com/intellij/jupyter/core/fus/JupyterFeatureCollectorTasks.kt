/*
 * Feeds notebook usage statistics. Per-notebook de-duplication uses a collector stored in the
 * original file's user data and created on first use. Load metrics need startLoadNotebookTask to
 * store the used heap before notebookFullyLoadedTask reads it and clears it.
 */
package com.intellij.jupyter.core.fus

import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterBrowserOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterErrorOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterImageOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterJsonDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterMarkdownOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterTextOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.WidgetScriptSource
import com.intellij.jupyter.core.jupyter.helper.getOriginalVirtualFile
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.notebooks.visualization.outputs.statistic.NotebookOutputKeyType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import java.lang.management.ManagementFactory

// The background parts of JupyterFeatureCollectorManager's reports.

private fun collectorOf(originalFile: VirtualFile): JupyterEditorFeatureCollector =
  originalFile.getUserData(JupyterFeatureCollectorManager.KEY)
  ?: originalFile.putUserDataIfAbsent(JupyterFeatureCollectorManager.KEY, JupyterEditorFeatureCollector())

/**
 * Used JVM heap in KiB, using integer division; for example, 1,536,000 bytes gives 1500.
 */
private fun usedHeapKb(): Long = ManagementFactory.getMemoryMXBean().heapMemoryUsage.used / 1024

/** A widget whose script source is unknown is not reported. */
internal fun JupyterFeatureCollectorManager.collectWidgetUsedTask(source: WidgetScriptSource.Source?, virtualFile: VirtualFile, widget: String) {
  if (source == null) return
  // The widget name is parsed into a statistic value, and the collector logs each widget once per
  // notebook.
  collectorOf(virtualFile.getOriginalVirtualFile()).widgetUsed(WidgetsToCollectStatistic.parse(widget), source)
}

internal fun JupyterFeatureCollectorManager.collectOutputTypesTask(editor: Editor, result: List<NotebookOutputDataKey>) {
  // Editors with no file behind their document report nothing. The original file is used so these
  // reports share a collector with the widget reports.
  val file = FileDocumentManager.getInstance().getFile(editor.document)?.getOriginalVirtualFile() ?: return
  val collector = collectorOf(file)
  for (key in result) {
    // Keys of any other class count as OTHER, and each type is logged once per notebook.
    collector.outputShown(when (key) {
      is JupyterTextOutputDataKey -> NotebookOutputKeyType.TEXT
      is JupyterErrorOutputDataKey -> NotebookOutputKeyType.ERROR
      is JupyterImageOutputDataKey -> NotebookOutputKeyType.IMAGE
      is JupyterMarkdownOutputDataKey -> NotebookOutputKeyType.MARKDOWN
      is JupyterBrowserOutputDataKey -> NotebookOutputKeyType.WEB
      is JupyterJsonDataKey -> NotebookOutputKeyType.JSON
      else -> NotebookOutputKeyType.OTHER
    })
  }
}

/** Remembers the used heap when loading starts, for [notebookFullyLoadedTask]. */
internal fun JupyterFeatureCollectorManager.startLoadNotebookTask(originalVirtualFile: VirtualFile) {
  // Overwrites any start value left from an earlier load.
  originalVirtualFile.putUserData(JupyterFeatureCollectorManager.START_LOAD_NOTEBOOK_MEMORY_KEY, usedHeapKb())
}

/** Reports the full load time, the time since the editor was created and the heap the load took. */
internal fun JupyterFeatureCollectorManager.notebookFullyLoadedTask(end: Long, start: Long, editorIsLoaded: Long, originalVirtualFile: VirtualFile) {
  // For example, start 1000, editorIsLoaded 1300 and end 1800 report 800 and 500.
  JupyterFeaturesCollector.notebookLoadedTime(end - start, end - editorIsLoaded)
  // Without a stored start value, only the times are reported.
  val startMemory = originalVirtualFile.getUserData(JupyterFeatureCollectorManager.START_LOAD_NOTEBOOK_MEMORY_KEY) ?: return
  // Cleared so that a repeated call does not report memory a second time.
  originalVirtualFile.putUserData(JupyterFeatureCollectorManager.START_LOAD_NOTEBOOK_MEMORY_KEY, null)
  // The used heap can shrink during loading, so a negative difference is reported as 0; for
  // example, start 50,000 and now 48,000 gives 0.
  JupyterFeaturesCollector.notebookLoadedMemory((usedHeapKb() - startMemory).coerceAtLeast(0))
}
