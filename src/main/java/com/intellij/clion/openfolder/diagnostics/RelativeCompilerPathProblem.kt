/*
 * Singleton problem for a relative compiler path. It takes Error severity from ErrorProblem and
 * its message contract from SemanticProblem, so the notifier shows it as an error notification and
 * throwIfHasErrors throws for it.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType

class RelativeCompilerPathProblem private constructor() : ErrorProblem(), SemanticProblem {
  override val cCppPropertiesErrorType: CCppPropertiesErrorType =
    CCppPropertiesErrorType.RELATIVE_COMPILER_PATH

  override val message: String =
    CLionOpenFolderBundle.message("openfolder.diagnostics.error.relative.compiler.path")

  companion object {
    val INSTANCE = RelativeCompilerPathProblem()
  }
}
