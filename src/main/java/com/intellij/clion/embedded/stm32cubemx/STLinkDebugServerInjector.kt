package com.intellij.clion.embedded.stm32cubemx

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService

private const val ST_LINK_ID = "ST-LINK"

/** Gives the project the ST-LINK GDB server as a debug target, unless it has that one already. */
fun injectDebugServer(project: Project) {
  val service = project.service<DebugTargetService>()
  if (service.debugTargetsParameters.any { it.uniqueID == ST_LINK_ID }) return
  service.addDebugTarget(DebugTargetParameters(ST_LINK_ID, "ST-LINK_gdbserver", isLiveWatchesPossible = true, isLiveWatchesEnabled = true))
}
