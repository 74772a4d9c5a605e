/*
 * Singleton warning problem with a localized message about limited remote toolchain functionality.
 * The private constructor leaves INSTANCE as the only instance, so a problem set holds it at most
 * once.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType

class LimitedRemoteToolchainFunctionalityProblem private constructor() : SemanticProblem {
  override val severity: Severity = Severity.Warning

  override val cCppPropertiesErrorType: CCppPropertiesErrorType =
    CCppPropertiesErrorType.LIMITED_REMOTE_TOOLCHAIN_FUNCTIONALITY

  /**
   * Resolved from the bundle once, when INSTANCE is created.
   */
  override val message: String =
    CLionOpenFolderBundle.message("openfolder.diagnostics.remote.toolchain.limited.functionality")

  companion object {
    val INSTANCE = LimitedRemoteToolchainFunctionalityProblem()
  }
}
