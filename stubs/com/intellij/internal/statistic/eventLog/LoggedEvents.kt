// Stand-in for the host IDE's usage statistics log, so that the plug-in runs outside the IDE: events are recorded in a list, never sent.
package com.intellij.internal.statistic.eventLog

import java.util.concurrent.CopyOnWriteArrayList

/** One logged event: group id, event id and its field values by name. */
data class LoggedEvent(val groupId: String, val eventId: String, val data: Map<String, Any?>)

object LoggedEvents {
  val events: MutableList<LoggedEvent> = CopyOnWriteArrayList()

  fun record(groupId: String, eventId: String, data: Map<String, Any?>) { events += LoggedEvent(groupId, eventId, data) }
}
