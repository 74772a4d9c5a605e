/*
 * Defines the usage counter events for West config changes in one event log group. Each EventId is
 * a JVM static field that callers log directly, as WestConfigService does with
 * configChanged.log(project). Most settings have a pair of events: "config.changed.with.X" and
 * "X.changed.in.config". WestConfigSysbuildListener uses the sysbuild pair as its key-present and
 * key-changed events.
 */
package com.intellij.clion.west.config

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import kotlin.jvm.JvmField

object WestConfigUsagesCollector : CounterUsagesCollector() {
  @JvmField
  val configChanged: EventId
  @JvmField
  val configWithBuildDirChanged: EventId
  @JvmField
  val buildDirChangedInConfig: EventId
  @JvmField
  val configWithBoardChanged: EventId
  @JvmField
  val boardChangedInConfig: EventId
  @JvmField
  val configWithCmakeArgumentChanged: EventId
  @JvmField
  val cmakeArgumentsChangedInConfig: EventId
  @JvmField
  val configWithSysbuildChanged: EventId
  @JvmField
  val sysbuildChangedInConfig: EventId

  /**
   * All events below register on this group, and its name and version are what getGroup reports.
   */
  private val GROUP: EventLogGroup = EventLogGroup("clion.west.config", 1)

  /**
   * Must stay after GROUP: object initializers run in source order, so moving this block above
   * GROUP would register events on a null group.
   */
  init {
    configChanged = GROUP.registerEvent("config.changed")
    configWithBuildDirChanged = GROUP.registerEvent("config.changed.with.build.dir")
    buildDirChangedInConfig = GROUP.registerEvent("build.dir.changed.in.config")
    configWithBoardChanged = GROUP.registerEvent("config.changed.with.board")
    boardChangedInConfig = GROUP.registerEvent("board.changed.in.config")
    configWithCmakeArgumentChanged = GROUP.registerEvent("config.changed.with.cmake.args")
    cmakeArgumentsChangedInConfig = GROUP.registerEvent("cmake.args.changed.in.config")
    configWithSysbuildChanged = GROUP.registerEvent("config.changed.with.sysbuild")
    sysbuildChangedInConfig = GROUP.registerEvent("sysbuild.changed.in.config")
  }

  /**
   * Returns the same group the events were registered on.
   */
  override fun getGroup(): EventLogGroup = GROUP
}
