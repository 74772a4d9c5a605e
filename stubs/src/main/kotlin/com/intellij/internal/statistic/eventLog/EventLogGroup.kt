// Stand-in of the host platform: usage statistics groups. An event logged in a group is printed as
// `[statistics] <group> <event> {field=value, ...}`.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.VarargEventId

/**
 * This stub drops version, while the platform's EventLogGroup keeps it as a property.
 */
class EventLogGroup(val id: String, version: Int) {
  /**
   * The fields are ignored here, while the platform registers them as the event's scheme.
   */
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(this, eventId)

  fun registerEvent(eventId: String): EventId = EventId(this, eventId)

  fun <T1> registerEvent(eventId: String, field1: EventField<T1>): EventId1<T1> = EventId1(this, eventId, field1)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>): EventId2<T1, T2> =
    EventId2(this, eventId, field1, field2)

  fun <T1, T2, T3> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, field3: EventField<T3>): EventId3<T1, T2, T3> =
    EventId3(this, eventId, field1, field2, field3)
}
