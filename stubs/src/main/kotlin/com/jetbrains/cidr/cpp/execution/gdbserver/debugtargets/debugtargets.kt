// Stand-in of the host platform: a project's debug targets (the GDB servers that embedded programs are debugged
// through), kept for the run; the advanced setting `clion.debug.targets.enabled` (default off) turns them on.
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configurations.RunProfile
import com.intellij.idea.PluginHost
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import java.util.concurrent.CopyOnWriteArrayList

class DebugTargetParameters(val uniqueID: String, val gdbServer: String, val isLiveWatchesPossible: Boolean, val isLiveWatchesEnabled: Boolean) {
  val isLiveWatchesAvailable: Boolean get() = isLiveWatchesPossible
}

class DebugTargetService(private val project: Project) {
  val debugTargetsEnabled: Boolean get() = PluginHost.current.options["advanced.clion.debug.targets.enabled"].toBoolean()

  val debugTargetsParameters: MutableList<DebugTargetParameters> = CopyOnWriteArrayList()

  /** The first target; without one, a target that offers no live watches. */
  val selectedDebugTarget: DebugTargetParameters get() = debugTargetsParameters.firstOrNull() ?: DebugTargetParameters("", "", false, false)

  fun addDebugTarget(target: DebugTargetParameters) {
    debugTargetsParameters += target
    PluginHost.show("debug-target", "added ${target.uniqueID}: ${target.gdbServer}")
    project.messageBus.syncPublisher(changesTopic).debugServersChanged(false)
  }

  interface DebugTargetsChangeTopic {
    fun debugServersChanged(restartRequired: Boolean)
  }

  companion object {
    @JvmField
    val changesTopic: Topic<DebugTargetsChangeTopic> = Topic(DebugTargetsChangeTopic::class.java)
  }
}

object GenericDebugTarget {
  /** Debug targets run with CMake application run configurations. */
  @JvmStatic
  fun canRunOnRunConfiguration(profile: RunProfile?): Boolean = profile is CMakeAppRunConfiguration
}

/** The settings page of the debug targets. */
class NamedDebugTargetConfigurable : Configurable {
  override fun getDisplayName(): String = "Debug Servers"
}
