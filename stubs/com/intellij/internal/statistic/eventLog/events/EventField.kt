// Stand-in for the host IDE's usage statistics event field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T> {
  abstract val name: String

  infix fun with(data: T): EventPair<T> = EventPair(this, data)
}
