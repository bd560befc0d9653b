// Stand-in for the host IDE's group of usage statistics events, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.VarargEventId

class EventLogGroup(val id: String, val version: Int) {
  /**
   * Nothing here records the event on the group, unlike the host's group, which lists the events
   * registered on it.
   */
  fun registerEvent(eventId: String): EventId = EventId(this, eventId)

  fun <T1> registerEvent(eventId: String, eventField1: EventField<T1>): EventId1<T1> = EventId1(this, eventId, eventField1)

  fun <T1, T2> registerEvent(eventId: String, eventField1: EventField<T1>, eventField2: EventField<T2>): EventId2<T1, T2> =
    EventId2(this, eventId, eventField1, eventField2)

  fun <T1, T2, T3> registerEvent(eventId: String, eventField1: EventField<T1>, eventField2: EventField<T2>,
                                 eventField3: EventField<T3>): EventId3<T1, T2, T3> =
    EventId3(this, eventId, eventField1, eventField2, eventField3)

  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(this, eventId, fields.toList())
}
