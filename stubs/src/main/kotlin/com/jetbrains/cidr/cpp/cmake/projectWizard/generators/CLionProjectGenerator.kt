// Stand-in of the host platform: the base of the C/C++ new-project generators, grouped in the wizard; by itself it adds
// no files and no options.
package com.jetbrains.cidr.cpp.cmake.projectWizard.generators

import com.intellij.facet.ui.ValidationResult
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.DirectoryProjectGeneratorBase
import javax.swing.JComponent

abstract class CLionProjectGenerator<T> : DirectoryProjectGeneratorBase<T>() {
  open fun getGroupName(): String? = null

  open fun getGroupDisplayName(): String? = getGroupName()

  open fun getGroupOrder(): Int = 0

  /** The generator's options in the wizard, or null for none. */
  open fun getSettingsPanel(): JComponent? = null

  override fun generateProject(project: Project, baseDir: VirtualFile, settings: T, module: Module) {}

  override fun validate(baseDirPath: String): ValidationResult = ValidationResult.OK
}
