// Stand-in for the host IDE's rounded long statistics field, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.events

/**
 * Values are logged as given in this stub, unlike the platform, which rounds them to a power of
 * two.
 */
class RoundedLongEventField(name: String) : PrimitiveEventField<Long>(name)
