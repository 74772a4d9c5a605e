package com.intellij.clion.ide.core.workspace

import com.intellij.openapi.module.Module
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizerCustomizer

/**
 * Reuses the default module, treats every module as unknown, and turns off custom module name
 * providers.
 */
class CLionOCRootsSynchronizerCustomizer : OCRootsSynchronizerCustomizer() {
  override fun reuseDefaultModule(): Boolean {
    // Whenever possible, put everything into the same module.
    return true
  }

  // Let the IDE handle new modules created in the project.
  override fun isKnown(module: Module) = false

  override val customModuleNameProvidersEnabled: Boolean = false
}
