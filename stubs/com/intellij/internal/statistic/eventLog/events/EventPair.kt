// Stand-in for the host IDE's field and value of a usage statistics event, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

data class EventPair<T>(val field: EventField<T>, val data: T)
