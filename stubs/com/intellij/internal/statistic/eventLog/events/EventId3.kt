// Stand-in for the host IDE's usage statistics event with three fields, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.openapi.project.Project

class EventId3<T1, T2, T3>(val group: EventLogGroup, val eventId: String, private val field1: EventField<T1>,
                           private val field2: EventField<T2>, private val field3: EventField<T3>) {
  fun log(value1: T1, value2: T2, value3: T3) =
    LoggedEvents.record(group.id, eventId, mapOf(field1.name to value1, field2.name to value2, field3.name to value3))

  /**
   * The project is ignored here; the platform logs it with the event.
   */
  fun log(project: Project?, value1: T1, value2: T2, value3: T3) = log(value1, value2, value3)
}
