// Stand-in of the host platform: the CMake application run configuration (a target, run with its program parameters)
// and the build profile chosen to run with.
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.ExecutionTarget
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

class CMakeBuildProfileExecutionTarget(val profileName: String) : ExecutionTarget()

open class CMakeAppRunConfiguration(val targetName: String? = null, val programParameters: List<String> = emptyList()) :
  OCRunConfiguration<Any, CidrBuildTarget<*>>() {
  companion object {
    /** The build profile selected to run with: the first profile of the loaded CMake workspace; null before it loads. */
    @JvmStatic
    fun getSelectedBuildProfile(project: Project): CMakeBuildProfileExecutionTarget? =
      CMakeWorkspace.getInstance(project).profileInfos.firstOrNull()?.let { CMakeBuildProfileExecutionTarget(it.profile.name) }
  }
}
