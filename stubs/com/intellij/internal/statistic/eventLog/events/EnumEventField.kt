// Stand-in for the host IDE's enum statistics field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

class EnumEventField<T : Enum<*>>(name: String, val enumClass: Class<T>) : PrimitiveEventField<T>(name)
