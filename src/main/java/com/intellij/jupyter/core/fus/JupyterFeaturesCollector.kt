/*
 * Records Jupyter notebook usage as counter statistics events in one event log group. The
 * companion object registers each event with its typed fields once. Each public method turns plain
 * arguments into those field values and logs them. The only state is a per-editor set of web-view
 * events stored as editor user data, which lets each web-view event kind be logged at most once
 * per editor. The two execution methods work out a duration in milliseconds from optional start
 * and end timestamps.
 */
package com.intellij.jupyter.core.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField
import com.intellij.internal.statistic.eventLog.events.RoundedIntEventField
import com.intellij.internal.statistic.eventLog.events.RoundedLongEventField
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionStatus
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.models.WidgetScriptSource
import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.notebooks.visualization.outputs.statistic.NotebookOutputKeyType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import java.time.Duration
import java.time.ZonedDateTime

/**
 * Supplies the shared GROUP to the statistics framework through getGroup, so every event
 * registered on GROUP in the companion belongs to this collector.
 */
class JupyterFeaturesCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  /**
   * Values logged as the "event" field of web.viewer.change.state; logWebViewEvent sends each
   * value at most once for a given editor.
   */
  enum class WebViewEvent {
    WEB_VIEWER_CREATED,
    WEB_VIEWER_ERROR_CEF_IS_NOT_SUPPORTED,
    WEB_VIEWER_INIT_ERROR,
    MESSAGE_SENT,
    MESSAGE_RECEIVED,
    REQUEST_REPAINT_OUTPUTS,
    REQUEST_SCROLL,
    WEB_VIEWER_BOUNDS_CHANGED,
    INVALID_CELL_OUTPUT_BOUNDS,
    CEF_VIEWPORTS_UPDATE_ERROR_NOT_COVERED,
    CEF_VIEWPORTS_CEF_VIEWPORTS_UPDATE_ERROR_WRONG_SIZE,
    CEF_VIEWPORTS_CEF_VIEWPORTS_UPDATE_ERROR_BLACK_SCREEN,
    VIEWPORTS_UPDATED
  }

  companion object {
    /**
     * The group id "jupyter.features" is the prefix shared by every event below, and the second
     * argument is the group's version number.
     */
    private val GROUP = EventLogGroup(
      "jupyter.features",
      30
    )

    /**
     * These public fields make up the notebook.opened event; notebookOpened pairs each one with
     * its argument, so the field objects here and the ones passed to registerVarargEvent must stay
     * the same instances.
     */
    val versionField: PrimitiveEventField<String> = EventFields.Version
    val notebookSizeField: RoundedIntEventField = EventFields.RoundedInt("notebook_size_kb")
    val cellCountField: RoundedIntEventField = EventFields.RoundedInt("cell_count")
    val cellCodeCountField: RoundedIntEventField = EventFields.RoundedInt("cell_code_count")
    val cellMarkdownCountField: RoundedIntEventField = EventFields.RoundedInt("cell_markdown_count")
    val cellSqlCountField: RoundedIntEventField = EventFields.RoundedInt("cell_sql_count")
    val cellWithTagsCountField: RoundedIntEventField = EventFields.RoundedInt("cell_with_tags_count")
    /**
     * Shared by both execution events, so execution.finished and execution.finished.error report
     * duration under the same name and rounding.
     */
    private val executionDurationField: RoundedLongEventField = EventFields.RoundedLong("execution_duration_ms")
    private val executionStatusField: EnumEventField<JupyterExecutionStatus> = EventFields.Enum("status")
    private val mimeTypeField: EnumEventField<MimeType> = EventFields.Enum("mimeType")
    /**
     * Its accepted values are decided by TableDataTypeValidationRule rather than a fixed enum, so
     * executionFinish can pass any string here.
     */
    private val tableTypeField: StringEventField = EventFields.StringValidatedByCustomRule("tableType", TableDataTypeValidationRule::class.java)
    /**
     * Shared by widget.loaded and widget.error.load, so both events identify the widget with the
     * same enum.
     */
    private val widgetField: EnumEventField<WidgetsToCollectStatistic> = EventFields.Enum("widget")


    private val wevViewerEvent = GROUP.registerEvent("web.viewer.change.state", EventFields.Enum<WebViewEvent>("event"))

    private val outputEvent = GROUP.registerEvent("showed.output", EventFields.Enum<NotebookOutputKeyType>("output_type"))

    /**
     * Registered as a vararg event, so values arrive as EventPairs keyed by the fields listed here
     * rather than as positional arguments.
     */
    private val notebookOpenEvent = GROUP.registerVarargEvent(
      "notebook.opened",
      versionField,
      notebookSizeField,
      cellCountField,
      cellCodeCountField,
      cellMarkdownCountField,
      cellSqlCountField,
      cellWithTagsCountField
    )

    /**
     * Both fields are Int, so notebookLoadedTime narrows its Long arguments with toInt before
     * logging.
     */
    private val notebookLoadedTimeEvent = GROUP.registerEvent(
      "notebook.loaded.time",
      EventFields.RoundedInt("full_load_time_ms"),
      EventFields.RoundedInt("post_editor_init_load_time_ms")
    )

    private val notebookLoadedMemoryEvent = GROUP.registerEvent(
      "notebook.loaded.memory",
      EventFields.RoundedInt("memory_used_kb")
    )

    private val widgetLoadEvent = GROUP.registerEvent("widget.loaded",
                                                      widgetField,
                                                      EventFields.Enum<WidgetScriptSource.Source>("type"))

    private val widgetLoadErrorEvent = GROUP.registerEvent("widget.error.load",
                                                           widgetField
    )

    private val fileDownloadFromCefEvent = GROUP.registerEvent("file.download.from.cef",
                                                               EventFields.RoundedLong("file_size"))

    /**
     * Vararg like notebook.opened; executionFinish builds each value with the field's with(...)
     * call instead of EventPair.
     */
    private val executionFinishEvent = GROUP.registerVarargEvent("execution.finished",
                                                                 executionStatusField,
                                                                 mimeTypeField,
                                                                 tableTypeField,
                                                                 executionDurationField)

    /**
     * The error variant carries only a JupyterErrorType and the duration, with no status, MIME
     * type or table type.
     */
    private val executionFinishErrorEvent = GROUP.registerEvent("execution.finished.error",
                                                                EventFields.Enum<JupyterErrorType>("type"),
                                                                executionDurationField
    )

    private val outputLinkToCellEvent = GROUP.registerEvent("link.to.cell.in.output.is.clicked")
    private val jupyterGotoRunningCell = GROUP.registerEvent("jupyter.click.goto.button", EventFields.Enum<JupyterFusCellRunStatus>("cellRunStatus"))
    private val finishedCellNotificationSettingSwitched = GROUP.registerEvent("jupyter.cell.finished.notification.setting.changed",
                                                                              EventFields.Boolean("changedTo"),
                                                                              EventFields.Long("durationSeconds"))
    private val finishedCellNotificationDurationChanged = GROUP.registerEvent("jupyter.cell.finished.notification.duration.changed",
                                                                              EventFields.Long("durationChangedTo"))
    private val finishedCellNotificationClicked = GROUP.registerEvent("jupyter.cell.finished.notification.clicked",
                                                                      EventFields.Enum<JupyterFusCellRunStatus>("cellStatus"),
                                                                      EventFields.Long("durationSeconds"))
    private val addTagEvent = GROUP.registerEvent("jupyter.cell.add.tag.event",
                                                  EventFields.Enum<JupyterFusAddTagSource>("dialogCalledFrom"),
                                                  EventFields.Enum<JupyterFusAddTagResult>("result"))

    private val removeTagEvent = GROUP.registerEvent("jupyter.cell.remove.tag")

    private val restartKernelEvent = GROUP.registerEvent("jupyter.restart.kernel")
    private val interruptKernelEvent = GROUP.registerEvent("jupyter.interrupt.kernel")
    private val consoleOpenEvent = GROUP.registerEvent("jupyter.console.open")
    private val runSelectionInConsoleEvent = GROUP.registerEvent("jupyter.run.selection.in.console", EventFields.Long("numberLines"))
    private val finishedCellNotificationShown = GROUP.registerEvent("jupyter.cell.finished.notification.shown",
                                                                    EventFields.Enum<JupyterFusCellRunStatus>("cellStatus"),
                                                                    EventFields.Long("durationSeconds"))
    private val restoreRemoteSessionClickedEvent = GROUP.registerEvent("jupyter.restored.remote.session", EventFields.Boolean("isSuccess"))
    private val copyOutputImageEvent = GROUP.registerEvent("jupyter.cell.copy.output.image")

    /**
     * One mutable set per editor, kept in the editor's user data, holds the web-view events
     * already logged for that editor.
     */
    private val WEB_VIEWER_EVENT_KEY: Key<MutableSet<WebViewEvent>> = Key("WebViewEventsKey")

    // Each web view event is logged at most once per editor
    internal fun logWebViewEvent(editor: Editor, event: WebViewEvent) {
      // Only EditorImpl instances have their events recorded; for any other Editor the call logs
      // nothing.
      if (editor !is EditorImpl) return
      var viewEvents = editor.getUserData(WEB_VIEWER_EVENT_KEY)
      if (viewEvents == null) {
        // putUserDataIfAbsent returns whatever set is already stored if another caller got there
        // first, so all callers end up sharing one set per editor.
        viewEvents = editor.putUserDataIfAbsent(WEB_VIEWER_EVENT_KEY, mutableSetOf())
      }
      // Repeats stop here. For example, WEB_VIEWER_CREATED logged twice on one editor produces one
      // event, but the same value on a second editor is logged again because that editor has its
      // own set.
      if (event in viewEvents) return
      viewEvents.add(event)

      wevViewerEvent.log(event)
    }

    fun registryOutputType(outputKeyType: NotebookOutputKeyType) {
      outputEvent.log(outputKeyType)
    }

    fun notebookOpened(version: String, size: Int, cellCount: Int, cellCode: Int, cellMarkdown: Int, cellSql: Int, cellWithTags: Int) {
      notebookOpenEvent.log(
        EventPair(versionField, version),
        EventPair(notebookSizeField, size),
        EventPair(cellCountField, cellCount),
        EventPair(cellCodeCountField, cellCode),
        EventPair(cellMarkdownCountField, cellMarkdown),
        EventPair(cellSqlCountField, cellSql),
        EventPair(cellWithTagsCountField, cellWithTags)
      )
    }

    fun notebookLoadedTime(fullLoad: Long, postEditInitTime: Long) {
      // Both values are converted from Long to Int to match the Int fields of
      // notebook.loaded.time.
      notebookLoadedTimeEvent.log(fullLoad.toInt(), postEditInitTime.toInt())
    }

    fun notebookLoadedMemory(memoryUsed: Long) {
      // memoryUsed is converted from Long to Int for the memory_used_kb field.
      notebookLoadedMemoryEvent.log(memoryUsed.toInt())
    }

    fun widgetLoadError(widget: WidgetsToCollectStatistic) {
      widgetLoadErrorEvent.log(widget)
    }

    fun widgetIsLoaded(widget: WidgetsToCollectStatistic, source: WidgetScriptSource.Source) {
      widgetLoadEvent.log(
        widget,
        source
      )
    }

    fun collectFileDownLoadFromCef(totalBytes: Long) {
      // totalBytes is logged unchanged in the rounded file_size field.
      fileDownloadFromCefEvent.log(totalBytes)
    }

    fun executionFinishError(errorType: JupyterErrorType, startTime: ZonedDateTime?, endTime: ZonedDateTime?) {
      // Falls back to 0 ms when either timestamp is null. For example, a start of 10:00:00.000 and
      // an end of 10:00:01.250 give Duration.between(...).toMillis() = 1250.
      val duration = if (startTime != null && endTime != null) Duration.between(startTime, endTime).toMillis() else 0L

      executionFinishErrorEvent.log(
        errorType,
        duration
      )
    }

    /**
     * Uses the same null fallback and millisecond calculation as executionFinishError;
     * tableDataType is passed through as-is to the custom-validated string field.
     */
    fun executionFinish(jupyterStatus: JupyterExecutionStatus, mimeType: MimeType, tableDataType: String, startTime: ZonedDateTime?, endTime: ZonedDateTime?) {
      val duration = if (startTime != null && endTime != null) Duration.between(startTime, endTime).toMillis() else 0L

      executionFinishEvent.log(
        executionStatusField.with(jupyterStatus),
        mimeTypeField.with(mimeType),
        tableTypeField.with(tableDataType),
        executionDurationField.with(duration)
      )
    }

    fun onLinkToCellInError() {
      // Logs a field-less event each time a link to a cell inside an output is clicked.
      outputLinkToCellEvent.log()
    }

    fun onClickGotoButton(cellRunStatus: JupyterFusCellRunStatus) {
      // Records the cell's run status as it was when the goto button was clicked.
      jupyterGotoRunningCell.log(cellRunStatus)
    }

    fun onClickCellFinishedNotification(cellStatus: JupyterFusCellRunStatus, durationSeconds: Long) {
      // Passes the status and the duration in seconds straight through to
      // jupyter.cell.finished.notification.clicked.
      finishedCellNotificationClicked.log(cellStatus, durationSeconds)
    }

    fun onCellFinishedNotificationShown(cellStatus: JupyterFusCellRunStatus, durationSeconds: Long) {
      // Takes the same arguments as the click event but logs to a separate shown event, so shown
      // and clicked notifications are counted apart.
      finishedCellNotificationShown.log(cellStatus, durationSeconds)
    }

    fun onCellFinishedNotificationSettingChanged(newSetting: Boolean, durationSeconds: Long) {
      // Logs the new on/off value together with the duration setting in effect, given in seconds.
      finishedCellNotificationSettingSwitched.log(newSetting, durationSeconds)
    }

    fun onCellFinishedNotificationDurationChanged(durationSeconds: Long) {
      finishedCellNotificationDurationChanged.log(durationSeconds)
    }

    fun onAddTagDialogClosed(source: JupyterFusAddTagSource, result: JupyterFusAddTagResult) {
      // Logs a single event carrying both where the add-tag dialog was opened from and how it was
      // closed.
      addTagEvent.log(source, result)
    }

    fun onCellTagRemoved() {
      removeTagEvent.log()
    }

    fun onRestartKernel() {
      restartKernelEvent.log()
    }

    fun onInterruptKernel() {
      interruptKernelEvent.log()
    }

    fun onConsoleOpen() {
      consoleOpenEvent.log()
    }

    fun onRunSelectionInConsole(numLines: Long) {
      // numLines is logged unchanged as the numberLines field.
      runSelectionInConsoleEvent.log(numLines)
    }

    fun onRestoreRemoteSessionClicked(isSuccess: Boolean) {
      // One event name covers both outcomes of restoring a remote session; the isSuccess field
      // tells them apart.
      restoreRemoteSessionClickedEvent.log(isSuccess)
    }

    fun onCopyImageOutput() {
      // Logs a field-less event each time an output image is copied.
      copyOutputImageEvent.log()
    }
  }
}
