/*
 * Records usage statistics for the project status UI as counter events in one event log group.
 * These events are state updates with their file type and kind, openings of the fix menu, and
 * invoked fixes by id. Callers use the three log methods, and each one fills in its event's fields
 * and logs it.
 */
package com.intellij.clion.projectStatus.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.fileTypes.FileType

object ProjectStatusWidgetCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("cidr.project.status", 1)

  /**
   * The kind values the field accepts. They are the project state kind strings, like those stored
   * under PROJECT_STATE_KIND_KEY.
   */
  private val kindField = EventFields.String("kind", listOf("project.is.configured",
                                                            "project.is.not.configured.and.using.c.cpp.properties",
                                                            "c_cpp_properties.not.active"))
  /**
   * The fix ids the field accepts; they match the ids given to asProjectFixAction, whose wrapper
   * logs through logFixInvoked.
   */
  private val fixIdField = EventFields.String("fix_id", listOf("c.cpp.properties.edit", "c.cpp.properties.create",
                                                               "c.cpp.properties.configure"))

  private val stateUpdatedEvent = GROUP.registerVarargEvent("project.state.updated", EventFields.FileType, kindField)
  private val fixMenuShownEvent = GROUP.registerVarargEvent("fix.menu.shown")
  private val fixInvokedEvent = GROUP.registerVarargEvent("fix.invoked", fixIdField)

  override fun getGroup() = GROUP

  fun logProjectStateUpdated(fileType: FileType, kind: String) {
    stateUpdatedEvent.log(EventFields.FileType.with(fileType), kindField.with(kind))
  }

  fun logFixMenuShown() {
    fixMenuShownEvent.log()
  }

  fun logFixInvoked(id: String) {
    fixInvokedEvent.log(fixIdField.with(id))
  }
}
