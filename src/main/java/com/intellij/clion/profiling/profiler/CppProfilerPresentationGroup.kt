/*
 * Tells the profiler to group attachable processes under CLion's native-attach presentation group.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.profiler.clion.ProfilerPresentationGroup
import com.intellij.xdebugger.attach.XAttachProcessPresentationGroup
import com.jetbrains.cidr.execution.debugger.CidrNativeAttachPresentationGroup

@Suppress("removal")
class CppProfilerPresentationGroup : ProfilerPresentationGroup {
  /**
   * The shared singleton group is returned, so the profiler's attach list groups processes the
   * same way as native debugger attach.
   */
  override fun getPresentationGroup(): XAttachProcessPresentationGroup {
    @Suppress("UnstableApiUsage")
    return CidrNativeAttachPresentationGroup.INSTANCE
  }
}
