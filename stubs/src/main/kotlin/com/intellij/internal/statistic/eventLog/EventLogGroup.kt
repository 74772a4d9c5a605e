// Stand-in of the host platform: usage statistics groups. An event logged in a group is printed as
// `[statistics] <group> <event> {field=value, ...}`.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.VarargEventId

class EventLogGroup(val id: String, val version: Int) {
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(this, eventId)

  fun registerEvent(eventId: String): EventId = EventId(this, eventId)
}
