/*
 * Base class that fixes severity to Error, so subclasses only supply their error type.
 */
package com.intellij.clion.openfolder.diagnostics

abstract class ErrorProblem : Problem {
  override val severity: Severity = Severity.Error
}
