/*
 * Singleton warning problem reporting that a Mac framework path is used with an unsuitable
 * toolchain. Its private constructor makes INSTANCE the only instance, so a problem set keeps at
 * most one.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType

class MacFrameworkUsageWithIncorrectToolchain private constructor() : SemanticProblem {
  override val severity: Severity = Severity.Warning

  override val cCppPropertiesErrorType: CCppPropertiesErrorType =
    CCppPropertiesErrorType.MAC_FRAMEWORK_USAGE_WITH_INCORRECT_TOOLCHAIN

  override val message: String =
    CLionOpenFolderBundle.message("openfolder.diagnostics.macFrameworkPath.wrong.toolchain")

  companion object {
    val INSTANCE = MacFrameworkUsageWithIncorrectToolchain()
  }
}
