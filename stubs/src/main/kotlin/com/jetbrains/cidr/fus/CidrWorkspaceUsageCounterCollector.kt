// Stand-in of the host platform: usage statistics of C/C++ workspaces (events are printed as `[statistics]`).
package com.jetbrains.cidr.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

object CidrWorkspaceUsageCounterCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("cidr.workspace", 1)
  private val TEMPLATE = EventFields.String("template", emptyList())
  private val PROJECT_CREATED = GROUP.registerVarargEvent("project.created", TEMPLATE)

  override fun getGroup(): EventLogGroup = GROUP

  /** A project was made from the new-project wizard's [template]. */
  @JvmStatic
  fun logProjectCreated(template: String, project: Project): Unit = PROJECT_CREATED.log(project, TEMPLATE.with(template))
}
