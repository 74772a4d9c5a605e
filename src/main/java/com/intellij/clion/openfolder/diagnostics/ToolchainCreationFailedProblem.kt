/*
 * Error-severity problem wrapping the environment problems of a failed toolchain setup. The
 * notifier builds its notification from envProblems rather than from a message.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType
import com.jetbrains.cidr.toolchains.EnvironmentProblems

class ToolchainCreationFailedProblem(val envProblems: EnvironmentProblems) : ErrorProblem() {
  override val cCppPropertiesErrorType: CCppPropertiesErrorType =
    CCppPropertiesErrorType.TOOLCHAIN_CREATION_FAILED
}
