// Stand-in of the host platform: opening a folder with a root CMakeLists.txt as a CMake project.
package com.jetbrains.cidr.cpp.cmake

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

object CMakeProjectOpenProcessor {
  /** Whether [project] was opened as a CMake project. */
  @JvmStatic
  fun opened(project: Project): Boolean = CMakeWorkspace.getInstance(project).isCMakeProject
}
