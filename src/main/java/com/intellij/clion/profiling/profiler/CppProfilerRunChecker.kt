/*
 * Decides which run profiles the profiler may run, and which profilers are available, by
 * forwarding to CppProfilerUtils.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.execution.configurations.RunProfile
import com.intellij.profiler.clion.ProfilerRunChecker
import com.jetbrains.cidr.execution.CidrRunProfile

class CppProfilerRunChecker : ProfilerRunChecker {

  /**
   * The base check runs first; a profile that passes it is still refused unless it is a
   * CidrRunProfile.
   */
  override fun canRun(profile: RunProfile): Boolean = super.canRun(profile) && profile is CidrRunProfile

  override fun isPerfProfilerCanBeUsed(): Boolean {
    return CppProfilerUtils.isPerfProfilerCanBeUsed()
  }

  override fun isDTraceProfilerCanBeUsed(): Boolean {
    return CppProfilerUtils.isDTraceProfilerCanBeUsed()
  }

  override fun isProfilerCompatible(configuration: RunProfile): Boolean {
    return CppProfilerUtils.isCLionProfilerCompatible(configuration)
  }
}
