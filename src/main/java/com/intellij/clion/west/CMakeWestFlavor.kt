package com.intellij.clion.west

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractCleanBuildDirsAndReloadAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectActionsProvider
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

/**
 * The West flavor of a CMake project: its generation runs `west build --cmake-only`, and cleaning
 * deletes the West build directory.
 */
class CMakeWestFlavor private constructor() : CMakeFlavor() {
  override val projectActionsProvider: CMakeProjectActionsProvider = CMakeProjectActionsProvider(
    object : AbstractCleanBuildDirsAndReloadAction() {
      override suspend fun cleanOutputDirectories(project: Project) = cleanWestBuildDirectory(project)
    }
  )

  override fun generate(project: Project, parameters: CMakeRunnerStep.Parameters): CMakeRunner.CMakeOutput =
    WestRunner.runWestBuildCMakeOnly(project, parameters)

  companion object {
    @JvmField
    val INSTANCE: CMakeWestFlavor = CMakeWestFlavor()
  }
}

/**
 * Whether the project's CMake workspace is loaded and uses the West flavor.
 */
fun Project.isInitializedWestProject(): Boolean =
  CMakeWorkspace.getInstance(this).isInitialized && CMakeProjectFlavorService.getInstance(this).flavor is CMakeWestFlavor
