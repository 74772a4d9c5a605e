// Stand-in of the host platform: a collector of counted usage events, registered as `statistics.counterUsagesCollector`.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class CounterUsagesCollector {
  open fun getGroup(): EventLogGroup? = null
}
