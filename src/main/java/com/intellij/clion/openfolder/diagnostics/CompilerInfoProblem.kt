/*
 * Wraps compiler-info messages grouped by string key, plus whether collecting them was cancelled,
 * as a problem whose error type is always COMPILER_INFO and whose severity is derived from the
 * messages.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.fus.CCppPropertiesErrorType
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache

class CompilerInfoProblem(val messages: MultiMap<String, CompilerInfoCache.Message>,
                          val cancelled: Boolean) : Problem {

  /**
   * Recomputed on each access, and errors outrank warnings: one ERROR among three WARNING messages
   * yields Error. With neither type present the getter throws IllegalStateException, so this
   * problem should be built only from messages containing a warning or an error.
   */
  override val severity: Severity
    get() {
      when {
        messages.values().any { message -> message.type == CompilerInfoCache.Message.Type.ERROR } ->
          return Severity.Error
        messages.values().any { message -> message.type == CompilerInfoCache.Message.Type.WARNING } ->
          return Severity.Warning
        else ->
          error("No warning or error messages")
      }
    }

  override val cCppPropertiesErrorType: CCppPropertiesErrorType =
    CCppPropertiesErrorType.COMPILER_INFO
}
