package com.intellij.clion.profiling.memory

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

object CLionMemoryProfileUtil {

  /**
   * The tool environment of the default toolchain, or null when there is none.
   */
  @JvmStatic
  fun getEnvironment(project: Project): CidrToolEnvironment? {
    return CPPToolchains.getInstance().defaultToolchain?.let { CPPEnvironment(it) }
  }
}
