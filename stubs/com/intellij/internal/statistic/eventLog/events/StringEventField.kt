// Stand-in for the host IDE's string statistics field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

/** [ruleClass] names the rule that would validate the value. */
class StringEventField(name: String, val ruleClass: Class<*>? = null) : PrimitiveEventField<String?>(name)
