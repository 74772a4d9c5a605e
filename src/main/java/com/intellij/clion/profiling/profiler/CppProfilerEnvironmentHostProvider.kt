/*
 * Supplies the profiler with a host for the project's current C/C++ tool environment.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.clion.profiling.memory.CLionMemoryProfileUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.profiler.clion.ProfilerEnvironmentHost
import com.intellij.profiler.clion.ProfilerEnvironmentHostProvider
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

class CppProfilerEnvironmentHostProvider : ProfilerEnvironmentHostProvider {

  /**
   * A host is returned in both branches, so callers never get null.
   */
  override fun getEnvironmentHost(project: Project): ProfilerEnvironmentHost {
    return CLionMemoryProfileUtil.getEnvironment(project)?.let {
      CppProfilerEnvironmentHost(it)
    } ?: run {
      LOG.warn("Cannot get CidrToolEnvironment");
      CppProfilerEnvironmentHost(CidrToolEnvironment())
    }
  }

  companion object {
    private val LOG = Logger.getInstance(CppProfilerEnvironmentHostProvider::class.java)
  }
}
