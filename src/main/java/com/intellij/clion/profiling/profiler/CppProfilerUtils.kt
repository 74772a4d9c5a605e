/*
 * Holds the platform and configuration rules that decide where CLion's profilers may be used.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.profiler.clion.CLionProfilerDisabler
import com.jetbrains.cidr.cpp.execution.coredump.CidrCoreDumpRunConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration

object CppProfilerUtils {

  /**
   * gdbserver and core-dump configurations are always refused. Any other configuration passes only
   * if no registered CLionProfilerDisabler vetoes it, and with no extensions registered it passes.
   */
  internal fun isCLionProfilerCompatible(configuration: RunProfile): Boolean {
    return when (configuration) {
      is GdbServerRunConfiguration, is CidrCoreDumpRunConfiguration -> false
      else -> CLionProfilerDisabler.EP_NAME.extensionList.none { it.disableCLionProfilerFor(configuration) }
    }
  }

  internal fun isPerfProfilerCanBeUsed(): Boolean = true

  /**
   * DTrace is offered only on macOS; perf has no platform check at this level.
   */
  internal fun isDTraceProfilerCanBeUsed(): Boolean {
    return SystemInfoRt.isMac
  }
}
