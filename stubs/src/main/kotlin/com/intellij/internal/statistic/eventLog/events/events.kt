// Stand-in of the host platform: usage statistics events and their fields.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.idea.PluginHost
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

abstract class EventField<T>(val name: String) {
  fun with(data: T): EventPair<T> = EventPair(this, data)

  /** The value as the event log records it. */
  internal open fun logged(data: T): Any? = data
}

class EventPair<T>(val field: EventField<T>, val data: T) {
  override fun toString(): String = "${field.name}=${field.logged(data)}"
}

class BooleanEventField(name: String) : EventField<Boolean>(name)

class StringEventField(name: String) : EventField<String?>(name)

class StringListEventField(name: String) : EventField<List<String>>(name)

/** Logs the value rounded up to a power of two, keeping its sign. */
class RoundedIntEventField(name: String) : EventField<Int>(name) {
  override fun logged(data: Int): Any = if (data == 0) 0 else Integer.signum(data) * Integer.highestOneBit(Math.abs(data) * 2 - 1)
}

class EnumEventField<T : Enum<*>>(name: String, private val transform: (T) -> String) : EventField<T>(name) {
  override fun logged(data: T): Any = transform(data)
}

class FileTypeEventField(name: String) : EventField<com.intellij.openapi.fileTypes.FileType?>(name) {
  override fun logged(data: com.intellij.openapi.fileTypes.FileType?): Any? = data?.name
}

object EventFields {
  @JvmStatic
  fun Boolean(name: String): BooleanEventField = BooleanEventField(name)

  @JvmStatic
  fun String(name: String, allowedValues: List<String>): StringEventField = StringEventField(name)

  @JvmStatic
  fun StringList(name: String, allowedValues: List<String>): StringListEventField = StringListEventField(name)

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>, transform: (T) -> String): EnumEventField<T> = EnumEventField(name, transform)

  @JvmStatic
  fun RoundedInt(name: String): RoundedIntEventField = RoundedIntEventField(name)

  @JvmField
  val FileType: FileTypeEventField = FileTypeEventField("file_type")
}

class VarargEventId internal constructor(private val group: EventLogGroup, val eventId: String) {
  fun log(project: Project?, vararg pairs: EventPair<*>) {
    // This stub ignores the project and prints the event, while the platform records it in the
    // event log.
    PluginHost.show("statistics", "${group.id} $eventId {${pairs.joinToString()}}")
  }

  fun log(vararg pairs: EventPair<*>): Unit = log(null, *pairs)
}

class EventId internal constructor(private val group: EventLogGroup, val eventId: String) {
  fun log(project: Project?) {
    PluginHost.show("statistics", "${group.id} $eventId {}")
  }

  fun log(): Unit = log(null)
}

class EventId1<T1> internal constructor(private val group: EventLogGroup, private val eventId: String, private val field1: EventField<T1>) {
  fun log(project: Project?, value1: T1): Unit = VarargEventId(group, eventId).log(project, field1.with(value1))
}

class EventId2<T1, T2> internal constructor(
  private val group: EventLogGroup, private val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>,
) {
  fun log(project: Project?, value1: T1, value2: T2): Unit = VarargEventId(group, eventId).log(project, field1.with(value1), field2.with(value2))
}

class EventId3<T1, T2, T3> internal constructor(
  private val group: EventLogGroup, private val eventId: String,
  private val field1: EventField<T1>, private val field2: EventField<T2>, private val field3: EventField<T3>,
) {
  fun log(project: Project?, value1: T1, value2: T2, value3: T3): Unit =
    VarargEventId(group, eventId).log(project, field1.with(value1), field2.with(value2), field3.with(value3))
}
