// Stand-in of the host platform: building and cleaning a target of a loaded CMake profile with the real `cmake --build`
// in the profile's generation folder (CMakeWorkspace.build).
package com.jetbrains.cidr.cpp

import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

object CPPRunConfigurationUtil {
  /** A target of a loaded CMake profile. */
  class BuildConfiguration(val profileInfo: CMakeProfileInfo, val targetName: String)

  /** [targetName] of the profile [configurationName]; fails when the CMake workspace has no such profile or target. */
  fun getBuildConfiguration(project: Project, targetName: String, configurationName: String): BuildConfiguration {
    val info = CMakeWorkspace.getInstance(project).getCMakeProfileInfoByName(configurationName) ?: error("no CMake profile $configurationName")
    check(info.targets.any { it.name == targetName }) { "no target $targetName in CMake profile $configurationName" }
    return BuildConfiguration(info, targetName)
  }

  /** Builds the target: null when it built; else its build log when [allowBuildToFail], and fails otherwise. */
  fun buildConfiguration(project: Project, parentDisposable: Disposable, buildConfiguration: BuildConfiguration, allowBuildToFail: Boolean): String? {
    val output = build(project, buildConfiguration, buildConfiguration.targetName)
    if (output.exitCode == 0) return null
    val log = output.stdout + output.stderr
    if (allowBuildToFail) return log
    throw AssertionError("build of ${buildConfiguration.targetName} failed:\n$log")
  }

  /** Removes the build output of the profile's generation folder. */
  fun cleanConfiguration(project: Project, parentDisposable: Disposable, buildConfiguration: BuildConfiguration) {
    val output = build(project, buildConfiguration, "clean")
    check(output.exitCode == 0) { "clean failed:\n${output.stdout}${output.stderr}" }
  }

  private fun build(project: Project, configuration: BuildConfiguration, target: String): ProcessOutput =
    CMakeWorkspace.getInstance(project).build(configuration.profileInfo, target, null)
}
