// Stand-in of the host platform: project flavors of a CMake project. The flavor decides how a generation runs (the
// plain flavor runs cmake) and
// which actions the project has; the project's flavor is kept in the options file (`cmake.flavor.<project path>`,
// the flavor's class, found among the `com.jetbrains.cidr.cpp.cmake.projectFlavor` extensions).
package com.jetbrains.cidr.cpp.cmake.flavor

import com.intellij.idea.PluginHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeException
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

open class CMakeProjectActionsProvider(val cleanBuildDirsAndReloadAction: AnAction)

abstract class CMakeFlavor {
  abstract val projectActionsProvider: CMakeProjectActionsProvider

  /** Generates with [parameters]: by default cmake runs; a failure's output is printed as `[cmake]` lines. */
  open fun generate(project: Project, parameters: CMakeRunnerStep.Parameters): Any? {
    val output = CMakeWorkspace.getInstance(project).runCMake(CMakeWorkspace.cmakeCommandLine(parameters), parameters.listener)
    if (output.exitCode == 0) return output
    (output.stdout + output.stderr).lines().filter(String::isNotBlank).forEach { PluginHost.show("cmake", it) }
    throw CMakeException("cmake exited with code ${output.exitCode}")
  }
}

class CMakeProjectFlavorService(private val project: Project) {
  private val key = "cmake.flavor.${project.basePath}"

  var flavor: CMakeFlavor
    get() = PluginHost.current.options[key]?.let { name ->
      PluginHost.current.extensions("com.jetbrains.cidr.cpp.cmake.projectFlavor", CMakeFlavor::class.java).firstOrNull { it.javaClass.name == name }
    } ?: CMakePlainProjectFlavor.INSTANCE
    set(value) {
      PluginHost.current.options[key] = value.javaClass.name
      PluginHost.show("cmake", "flavor: ${value.javaClass.simpleName}")
    }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeProjectFlavorService = project.getService(CMakeProjectFlavorService::class.java)

    suspend fun getInstanceAsync(project: Project): CMakeProjectFlavorService = project.serviceAsync()
  }
}
