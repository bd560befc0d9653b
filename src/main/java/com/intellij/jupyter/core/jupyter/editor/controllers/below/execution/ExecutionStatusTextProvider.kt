/*
 * Turns a cell's execution status into the icon, label text and tooltip shown under the cell.
 * Every public entry reads the execution-time display mode from JupyterSettings on each call, so a
 * changed setting applies on the next refresh. HIDDEN suppresses the icon and label, COMPACT gives
 * a coarse duration, and EXACT gives a millisecond-precise duration followed by the finish
 * tooltip. The label joins an optional execution count with a duration from
 * getExecutionDurationString, which dispatches to presentableTimeDiff or detailedTimeDiff.
 * Tooltips for finished cells format the end time in the system default zone.
 */
package com.intellij.jupyter.core.jupyter.editor.controllers.below.execution

import com.intellij.icons.AllIcons
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterShowExecutionTimeMode
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.notebooks.jupyter.core.icons.JupyterCoreIcons
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.ui.SpinningProgressIcon
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import javax.swing.Icon
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.VisibleForTesting

object ExecutionStatusTextProvider {

  private val settings: JupyterSettings
    get() = JupyterSettings.getInstance()

  /**
   * Returns null in HIDDEN mode or when the status has no mapped icon; a RUNNING status gets a new
   * spinning icon on every call.
   */
  fun calculateIcon(executionStatus: EditorCell.ExecutionStatus): Icon? {
    if (settings.executionTimeShowMode == JupyterShowExecutionTimeMode.HIDDEN) {
      return null
    }

    return getIcon(executionStatus.status)
  }

  @Nls
  fun calculateLabel(executionStatus: EditorCell.ExecutionStatus, isUnderDebug: Boolean): String? {
    if (isUnderDebug) {
      return JupyterBundle.message("jupyter.inlay.progress.cell.is.debugging")
    }

    val executionCountText = getExecutionCountLabelText(executionStatus.count)
    val durationLabelText = getExecutionInfoLabelText(executionStatus)

    return when (settings.executionTimeShowMode) {
      JupyterShowExecutionTimeMode.EXACT -> {
        // In EXACT mode the tooltip text, which for a finished cell is its end date and time, is
        // appended to the label; a null tooltip becomes empty.
        val tooltip = calculateTooltip(executionStatus).orEmpty()
        "$executionCountText $durationLabelText $tooltip"
      }
      JupyterShowExecutionTimeMode.COMPACT -> "$executionCountText $durationLabelText"
      JupyterShowExecutionTimeMode.HIDDEN -> null
    }
  }

  @Nls
  fun calculateTooltip(executionStatus: EditorCell.ExecutionStatus): String? {
    return when (executionStatus.status) {
      ProgressStatus.NOT_STARTED -> JupyterBundle.message("jupyter.cell.status.execution.not.started")
      ProgressStatus.RUNNING -> JupyterBundle.message("jupyter.cell.status.is.running")
      ProgressStatus.QUEUED -> JupyterBundle.message("jupyter.cell.status.queued.for.execution")
      ProgressStatus.CANCELLED -> JupyterBundle.message("jupyter.cell.status.execution.cancelled")
      ProgressStatus.STOPPED_OK -> getStoppedTimeTooltipText(executionEndTime = executionStatus.endTime)
      ProgressStatus.STOPPED_ERROR -> getStoppedTimeTooltipText(err = true, executionEndTime = executionStatus.endTime)
      // A null status is treated like a successful finish: the end time is shown, or null is
      // returned if there is none.
      null -> getStoppedTimeTooltipText(err = false, executionEndTime = executionStatus.endTime)
    }
  }

  private fun getExecutionInfoLabelText(executionStatus: EditorCell.ExecutionStatus): String {
    return executionStatus.status.getExecutionDurationString(executionStatus.startTime, executionStatus.endTime) ?: ""
  }

  /**
   * Count 0 and null are both hidden; 7 becomes "[7]".
   */
  private fun getExecutionCountLabelText(executionCount: Int?): String {
    return when {
      executionCount == null -> ""
      executionCount == 0 -> ""
      else -> "[$executionCount]"
    }
  }

  private fun getIcon(status: ProgressStatus?): Icon? {
    return when (status) {
      ProgressStatus.NOT_STARTED -> AllIcons.Empty
      ProgressStatus.RUNNING -> SpinningProgressIcon()
      ProgressStatus.QUEUED -> AllIcons.General.History
      ProgressStatus.CANCELLED -> AllIcons.Run.ShowIgnored
      ProgressStatus.STOPPED_OK -> AllIcons.General.GreenCheckmark
      ProgressStatus.STOPPED_ERROR -> JupyterCoreIcons.ResultIncorrect
      else -> null
    }
  }

  /**
   * Returns null without an end time, which also makes calculateTooltip null for finished cells.
   * The instant is converted to the system default zone before formatting with the yyyy.MM.dd and
   * HH:mm patterns.
   */
  private fun getStoppedTimeTooltipText(err: Boolean = false, executionEndTime: ZonedDateTime?): String? {
    if (executionEndTime == null) {
      return null
    }

    val userTimeZone = ZoneId.systemDefault()
    val localExectueTime = executionEndTime.withZoneSameInstant(userTimeZone)
    val formattedDate = localExectueTime.format(dateFormatter)
    val formattedTime = localExectueTime.format(timeFormatter)

    return if (err) JupyterBundle.message("jupyter.inlay.progress.time.crashed", formattedDate, formattedTime)
    else JupyterBundle.message("jupyter.inlay.progress.time.finished", formattedDate, formattedTime)
  }

  @Nls
  private fun ProgressStatus?.getExecutionDurationString(startTime: ZonedDateTime?, endTime: ZonedDateTime?): String? {
    // No start time means no duration for any status; calculateLabel then uses an empty string.
    if (startTime == null) {
      return null
    }

    return when (this) {
      null, ProgressStatus.NOT_STARTED, ProgressStatus.QUEUED, ProgressStatus.CANCELLED -> null
      ProgressStatus.RUNNING -> {
        // A running cell is measured up to the current time, so the text grows on each refresh;
        // for the first STARTUP_GRACE_MS no time is shown.
        val end = ZonedDateTime.now()
        val diffMs = Duration.between(startTime, end).toMillis()
        if (diffMs < STARTUP_GRACE_MS) "" else computeExecutionDuration(startTime, end)
      }
      // A finished cell without an end time yields no duration.
      ProgressStatus.STOPPED_OK, ProgressStatus.STOPPED_ERROR -> if (endTime != null) computeExecutionDuration(startTime, endTime) else null
    }
  }

  @Nls
  private fun computeExecutionDuration(executionStartTime: ZonedDateTime?, executionEndTime: ZonedDateTime?): String? {
    if (executionStartTime == null || executionEndTime == null) return null

    // HIDDEN mode gives null, so the duration part of the label stays empty.
    return when (settings.executionTimeShowMode) {
      JupyterShowExecutionTimeMode.EXACT -> detailedTimeDiff(executionStartTime, executionEndTime)
      JupyterShowExecutionTimeMode.COMPACT -> presentableTimeDiff(executionStartTime, executionEndTime)
      JupyterShowExecutionTimeMode.HIDDEN -> null
    }
  }

  @Nls
  @VisibleForTesting
  fun presentableTimeDiff(startDateTime: ZonedDateTime, endDateTime: ZonedDateTime): String {
    val diff = Duration.between(startDateTime, endDateTime)
    return if (diff < Duration.ofMillis(10)) {
      "< 10 $msTimeUnit"
    }
    else if (diff < Duration.ofSeconds(1)) {
      "${diff.toMillis()}$msTimeUnit"
    }
    else if (diff < Duration.ofMinutes(1)) {
      "${diff.toSecondsPart()}$sTimeUnit ${diff.toMillisPart()}$msTimeUnit"
    }
    else if (diff < Duration.ofHours(1)) {
      "${diff.toMinutesPart()}$mTimeUnit ${diff.toSecondsPart()}$sTimeUnit"
    }
    else if (diff < Duration.ofDays(1)) {
      "${diff.toHoursPart()}$hTimeUnit ${diff.toMinutesPart()}$mTimeUnit"
    }
    else {
      "${diff.toDaysPart()}$dTimeUnit ${diff.toHoursPart()}$hTimeUnit ${diff.toMinutesPart()}$mTimeUnit"
    }
  }

  @Nls
  private fun detailedTimeDiff(startDateTime: ZonedDateTime, endDateTime: ZonedDateTime): String {
    // Like presentableTimeDiff, but it keeps milliseconds at every scale and has no under-10 ms
    // case. For example, 65.3 s gives 1 minute 5 seconds 300 ms, and 3 ms gives "3" with the ms
    // unit.
    val diff = Duration.between(startDateTime, endDateTime)
    return when {
      diff < Duration.ofSeconds(1) -> "${diff.toMillis()}$msTimeUnit"
      diff < Duration.ofMinutes(1) -> "${diff.toSecondsPart()}$sTimeUnit ${diff.toMillisPart()}$msTimeUnit"
      diff < Duration.ofHours(1) -> {
        "${diff.toMinutesPart()}$mTimeUnit ${diff.toSecondsPart()}$sTimeUnit " +
        "${diff.toMillisPart()}$msTimeUnit"
      }
      diff < Duration.ofDays(1) -> {
        "${diff.toHoursPart()}$hTimeUnit ${diff.toMinutesPart()}$mTimeUnit " +
        "${diff.toSecondsPart()}$sTimeUnit ${diff.toMillisPart()}$msTimeUnit"
      }
      else -> {
        "${diff.toDaysPart()}$dTimeUnit ${diff.toHoursPart()}$hTimeUnit " +
        "${diff.toMinutesPart()}$mTimeUnit ${diff.toSecondsPart()}$sTimeUnit " +
        "${diff.toMillisPart()}$msTimeUnit"
      }
    }
  }

  /**
   * Formatters are immutable and shared; date and time are formatted separately and passed as two
   * message arguments.
   */
  private val dateFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd")
  private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

  /**
   * Unit texts are read from the bundle once, when the object is initialised, not on each call.
   */
  @Nls
  private val msTimeUnit = JupyterBundle.message("jupyter.inlay.progress.time.unit.milliseconds")
  @Nls
  private val sTimeUnit = JupyterBundle.message("jupyter.inlay.progress.time.unit.seconds")
  @Nls
  private val mTimeUnit = JupyterBundle.message("jupyter.inlay.progress.time.unit.minutes")
  @Nls
  private val hTimeUnit = JupyterBundle.message("jupyter.inlay.progress.time.unit.hours")
  @Nls
  private val dTimeUnit = JupyterBundle.message("jupyter.inlay.progress.time.unit.days")

  private const val STARTUP_GRACE_MS = 120L // assume cell didn't start yet if only few milliseconds have passed
}
