// Stand-in for the host IDE's usage statistics event with one field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.openapi.project.Project

class EventId1<T>(val group: EventLogGroup, val eventId: String, private val field1: EventField<T>) {
  fun log(value1: T) = LoggedEvents.record(group.id, eventId, mapOf(field1.name to value1))

  /**
   * The project is ignored here; the platform logs it with the event.
   */
  fun log(project: Project?, value1: T) = log(value1)
}
