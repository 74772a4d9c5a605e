// Stand-in of the host platform: the plain flavor of a CMake project.
package com.jetbrains.cidr.cpp.cmake.flavor.plain

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractCleanBuildDirsAndReloadAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectActionsProvider
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

class CMakePlainProjectFlavor private constructor() : CMakeFlavor() {
  override val projectActionsProvider: CMakeProjectActionsProvider = CMakeProjectActionsProvider(object : AbstractCleanBuildDirsAndReloadAction() {})

  companion object {
    @JvmField
    val INSTANCE: CMakePlainProjectFlavor = CMakePlainProjectFlavor()
  }
}

fun isInitializedPlainCMakeProject(project: Project): Boolean =
  CMakeWorkspace.getInstance(project).isInitialized && CMakeProjectFlavorService.getInstance(project).flavor is CMakePlainProjectFlavor
