/*
 * Gathers usage statistics for Jupyter notebooks as an application service, handing most work to
 * background coroutines through launch. Per-file state lives in user data on the original virtual
 * file, so every copy of a notebook shares one collector and one set of timestamps. Load timing
 * needs startLoadNotebook and notebookEditorCreated to run before notebookFullyLoaded, or nothing
 * is reported. collectUsageInfo computes the metrics, logs them, then publishes them on the
 * message bus.
 */
package com.intellij.jupyter.core.fus

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.WidgetScriptSource
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.getOriginalVirtualFile
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import java.lang.management.ManagementFactory
import java.lang.management.MemoryUsage

@Service
class JupyterFeatureCollectorManager {

  companion object {
    fun getInstance(): JupyterFeatureCollectorManager = service()
    /**
     * Shared within the module so other code can reach the same per-file collector that
     * collectWidgetError creates.
     */
    internal val KEY = Key<JupyterEditorFeatureCollector>("JupyterEditorFeatureCollector")
    private val START_LOAD_NOTEBOOK_KEY = Key<Long>("START_LOAD_NOTEBOOK_KEY")
    internal val START_LOAD_NOTEBOOK_MEMORY_KEY = Key<Long>("START_LOAD_NOTEBOOK_USED_MEMORY_MB")
    private val EDITOR_IS_LOADED_KEY = Key<Long>("EDITOR_IS_LOADED_KEY")

    // Used heap in kilobytes
    private fun calculateMemoryUsage(): Long {

      val memoryMXBean = ManagementFactory.getMemoryMXBean()
      val heapMemoryUsage: MemoryUsage = memoryMXBean.heapMemoryUsage

      // Integer division drops the remainder, so 2,097,152 used bytes gives 2048 and 1023 bytes
      // gives 0.
      return heapMemoryUsage.used / (1024)
    }
  }

  fun collectWidgetUsed(virtualFile: VirtualFile, widget: String, source: WidgetScriptSource.Source?) {
    launch { collectWidgetUsedTask(source, virtualFile, widget) }
  }

  fun collectWidgetError(virtualFile: VirtualFile, widget: String) {
    val originalFile = virtualFile.getOriginalVirtualFile()
    val userData = originalFile.getUserData(KEY)
    // putUserDataIfAbsent returns whichever collector ends up stored, so two racing callers still
    // record into one instance.
    val collector = userData ?: originalFile.putUserDataIfAbsent(KEY, JupyterEditorFeatureCollector())

    collector.widgetError(WidgetsToCollectStatistic.parse(widget))
  }

  fun collectOutputTypes(editor: Editor, result: ArrayList<NotebookOutputDataKey>) {
    launch { collectOutputTypesTask(editor, result) }
  }

  fun collectUsageInfo(editor: Editor, notebook: JupyterNotebook) {
    launch {
      val stats = computeStats(editor, notebook)

      JupyterFeaturesCollector.notebookOpened(
        version = stats.version,
        size = stats.sizeKb,
        cellCount = stats.cellCount,
        cellCode = stats.typeCounts[JupyterCellType.CODE] ?: 0,
        cellMarkdown = stats.typeCounts[JupyterCellType.MARKDOWN] ?: 0,
        cellSql = stats.typeCounts[JupyterCellType.SQL] ?: 0,
        cellWithTags = stats.cellWithTags
      )

      // Runs after the event is logged, and listeners get the same stats object inside the
      // background task.
      ApplicationManager.getApplication().messageBus.syncPublisher(JupyterNotebookUsageListener.TOPIC).onMetricsCollected(stats)
    }
  }

  private fun launch(body: suspend () -> Unit) {
    launchBackground {
      body()
    }
  }


  fun startLoadNotebook(file: VirtualFile) {
    val originalVirtualFile = file.getOriginalVirtualFile()
    // The start time is stored before launching, so it reflects the call and not when the
    // background task happens to run.
    originalVirtualFile.putUserData(START_LOAD_NOTEBOOK_KEY, System.currentTimeMillis())
    launch { startLoadNotebookTask(originalVirtualFile) }
  }

  fun notebookEditorCreated(editor: EditorImpl) {
    editor.virtualFile?.getOriginalVirtualFile()
      ?.putUserData(EDITOR_IS_LOADED_KEY, System.currentTimeMillis())
  }

  fun notebookFullyLoaded(editor: EditorImpl) {
    val originalVirtualFile = editor.virtualFile?.getOriginalVirtualFile() ?: return
    // Returns silently if either marker is missing, for example an editor that was opened without
    // startLoadNotebook.
    val startNotebookLoad = originalVirtualFile.getUserData(START_LOAD_NOTEBOOK_KEY) ?: return
    val editorIsLoaded = originalVirtualFile.getUserData(EDITOR_IS_LOADED_KEY) ?: return
    // The end time is taken before launching, so background scheduling delay is not counted in the
    // load time.
    val endNotebookLoad = System.currentTimeMillis()
    launch {
      notebookFullyLoadedTask(endNotebookLoad, startNotebookLoad, editorIsLoaded, originalVirtualFile)
    }
  }

  fun collectFileDownLoadFromCef(
    totalBytes: Long
  ) {
    JupyterFeaturesCollector.collectFileDownLoadFromCef(totalBytes)
  }

  fun computeStats(editor: Editor, notebook: JupyterNotebook): JupyterNotebookUsageMetrics {
    val notebookFile = editor.notebookFileOrNull?.file
    // Whole kilobytes by integer division: a 1500-byte file gives 1 and one with no backing file
    // gives 0.
    val sizeKb = if (notebookFile != null) (notebookFile.length / 1024).toInt() else 0
    val cells = notebook.computeCells()
    // typeCounts omits cell types that never occur, which is why callers fall back to 0 for a
    // missing key.
    return JupyterNotebookUsageMetrics(
      version = notebook.version,
      sizeKb = sizeKb,
      cellCount = notebook.cellsCount(),
      typeCounts = cells.groupingBy { it.cellTypeProvider.jupyterCellType }.eachCount(),
      cellWithTags = cells.count { it.metadata.getJsonNode("tags") != null }
    )
  }

}
