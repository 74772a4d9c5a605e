/*
 * A single shared ErrorProblem value whose error type is PARSING_FAILED; the private constructor
 * makes INSTANCE the only object of this class.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType

internal class CCppPropertiesParsingFailedProblem private constructor() : ErrorProblem() {
  override val cCppPropertiesErrorType: CCppPropertiesErrorType = CCppPropertiesErrorType.PARSING_FAILED

  companion object {
    val INSTANCE: CCppPropertiesParsingFailedProblem = CCppPropertiesParsingFailedProblem()
  }
}
