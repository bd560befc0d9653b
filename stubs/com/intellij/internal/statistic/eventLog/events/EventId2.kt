// Stand-in for the host IDE's usage statistics event with two fields, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.openapi.project.Project

class EventId2<T1, T2>(val group: EventLogGroup, val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>) {
  fun log(value1: T1, value2: T2) = LoggedEvents.record(group.id, eventId, mapOf(field1.name to value1, field2.name to value2))

  /**
   * The project is ignored here; the platform logs it with the event.
   */
  fun log(project: Project?, value1: T1, value2: T2) = log(value1, value2)
}
