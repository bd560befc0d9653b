// Stand-in for the host IDE's context of a validated statistics value, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.validator.rules

class EventContext(val eventId: String, val eventData: Map<String, Any?>)
