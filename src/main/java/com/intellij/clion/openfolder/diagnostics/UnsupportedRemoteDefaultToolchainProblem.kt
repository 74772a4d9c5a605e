/*
 * Singleton semantic problem for an unsupported remote default toolchain. It declares Error
 * severity itself, so its presence makes ProblemSetBuilder.throwIfHasErrors throw and the notifier
 * shows an error notification.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType

class UnsupportedRemoteDefaultToolchainProblem private constructor() : SemanticProblem {
  override val severity: Severity = Severity.Error

  override val cCppPropertiesErrorType: CCppPropertiesErrorType =
    CCppPropertiesErrorType.UNSUPPORTED_REMOTE_DEFAULT_TOOLCHAIN

  override val message: String =
    CLionOpenFolderBundle.message("openfolder.diagnostics.remote.unsupported.toolchain")

  companion object {
    val INSTANCE = UnsupportedRemoteDefaultToolchainProblem()
  }
}
