// Stand-in for the host IDE's integer statistics field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

class IntEventField(name: String) : PrimitiveEventField<Int>(name)
