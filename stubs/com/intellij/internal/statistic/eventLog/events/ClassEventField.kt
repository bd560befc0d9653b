// Stand-in for the host IDE's class statistics field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

class ClassEventField(name: String) : PrimitiveEventField<Class<*>?>(name)
