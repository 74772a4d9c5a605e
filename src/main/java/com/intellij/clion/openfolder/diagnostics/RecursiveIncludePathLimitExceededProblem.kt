/*
 * Warning raised when expanding a recursive include path goes over a limit. It names the offending
 * path in its localized message, and that path alone decides equality.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType

class RecursiveIncludePathLimitExceededProblem(val originalPath: String) : SemanticProblem {
  override val severity: Severity = Severity.Warning

  override val cCppPropertiesErrorType: CCppPropertiesErrorType =
    CCppPropertiesErrorType.RECURSIVE_INCLUDE_PATH_LIMIT_EXCEEDED

  override val message: String =
    CLionOpenFolderBundle.message("openfolder.diagnostics.error.recursive.path.limit", originalPath)

  /**
   * Equality and hashCode both depend only on originalPath, so reporting the same path twice
   * leaves one problem in a ProblemSetBuilder. The javaClass check makes any subclass instance
   * unequal to this class.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as RecursiveIncludePathLimitExceededProblem

    return originalPath == other.originalPath
  }

  override fun hashCode(): Int = originalPath.hashCode()
}
