// Stand-in for the host IDE's collector of counted usage statistics, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class CounterUsagesCollector {
  abstract fun getGroup(): EventLogGroup?
}
