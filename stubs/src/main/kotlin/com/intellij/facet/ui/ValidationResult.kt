// Stand-in of the host platform: the answer of a validation: OK, or an error message.
package com.intellij.facet.ui

class ValidationResult(val errorMessage: String?) {
  companion object {
    @JvmField
    val OK: ValidationResult = ValidationResult(null)
  }
}
