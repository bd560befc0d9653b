// Stand-in for the host IDE's plain usage statistics field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

open class PrimitiveEventField<T>(override val name: String) : EventField<T>()
