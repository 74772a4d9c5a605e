/*
 * Defines the extension point through which plugins add extra environment variables, given the
 * project and its C++ toolchain environment.
 */
package com.intellij.clion.west.settings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

/**
 * Adds environment variables to every `west` process.
 */
interface WestEnvironmentContributor {
  /**
   * Returns variable names mapped to their values.
   */
  fun collectAdditionalEnvironment(project: Project, cppEnvironment: CPPEnvironment): Map<String, String>

  companion object {
    val EP_NAME: ExtensionPointName<WestEnvironmentContributor> = ExtensionPointName.create("com.intellij.clion.west.environmentContributor")
  }
}
