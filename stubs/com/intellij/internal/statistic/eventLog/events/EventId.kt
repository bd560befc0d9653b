// Stand-in for the host IDE's usage statistics event without fields, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.openapi.project.Project

class EventId(val group: EventLogGroup, val eventId: String) {
  fun log() = LoggedEvents.record(group.id, eventId, emptyMap())

  /**
   * The project is ignored here; the platform logs it with the event.
   */
  fun log(project: Project?) = log()
}
