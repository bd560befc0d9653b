// Stand-in for the host IDE's usage statistics event with any of its fields, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.openapi.project.Project

class VarargEventId(val group: EventLogGroup, val eventId: String, val fields: List<EventField<*>>) {
  fun log(vararg pairs: EventPair<*>) {
    require(pairs.all { it.field in fields }) { "Field not registered for event $eventId" }
    LoggedEvents.record(group.id, eventId, pairs.associate { it.field.name to it.data })
  }

  fun log(project: Project?, vararg pairs: EventPair<*>) = log(*pairs)
}
