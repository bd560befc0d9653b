/*
 * Counts usage of the notebook variables view in the "jupyter.vars" statistics group. It records a
 * plain click, an inline current-line click, an inline-values setting toggle with its mode, and a
 * mode change. Each event is registered on GROUP when the object initializes, and getGroup exposes
 * that same group to the collector.
 */
package com.intellij.jupyter.core.jupyter.variables.common

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.jupyter.core.editor.settings.JupyterShowInlineValuesSettingMode
import com.intellij.openapi.project.Project

object JupyterVarsCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * The second argument is the group version, which is normally raised whenever the registered
   * events or their fields change.
   */
  private val GROUP = EventLogGroup("jupyter.vars", 7)
  private val CLICK_EVENT: EventId = GROUP.registerEvent("jupyter.vars.click")
  val CLICK_INLINE_CURRENT_LINE_EVENT: EventId = GROUP.registerEvent("jupyter.vars.click.inline.current.line")
  /**
   * Logs whether inline values were turned on together with the chosen mode.
   */
  val SETTING_CHANGE_EVENT: EventId2<Boolean, JupyterShowInlineValuesSettingMode> = GROUP.registerEvent(
    "jupyter.vars.inline.setting.change",
    EventFields.Boolean("enabled"),
    EventFields.Enum("modeOnEnable", JupyterShowInlineValuesSettingMode::class.java)
  )
  val MODE_CHANGE_EVENT: EventId1<JupyterShowInlineValuesSettingMode> = GROUP.registerEvent(
    "jupyter.vars.inline.mode.change",
    EventFields.Enum("changedTo", JupyterShowInlineValuesSettingMode::class.java)
  )

  /**
   * Callers outside can log CLICK_EVENT only through here, and JvmStatic lets Java call it without
   * INSTANCE. The project may be null.
   */
  @JvmStatic
  fun logClick(project: Project?) {
    CLICK_EVENT.log(project)
  }
}
