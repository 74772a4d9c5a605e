/*
 * Common contract for diagnostics: a severity plus an error-type category from the fus package.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType

interface Problem {
  val severity: Severity

  val cCppPropertiesErrorType: CCppPropertiesErrorType
}
