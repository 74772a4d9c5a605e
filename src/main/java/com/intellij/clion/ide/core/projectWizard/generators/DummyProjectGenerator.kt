/*
 * Implements the directory project generator interface with a fixed name and no logo. Calling
 * generateProject or validate throws IllegalStateException.
 */
package com.intellij.clion.ide.core.projectWizard.generators

import com.intellij.facet.ui.ValidationResult
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.DirectoryProjectGenerator

import javax.swing.Icon

class DummyProjectGenerator<T> : DirectoryProjectGenerator<T> {
  override fun getName(): String = "UNUSED"

  @Suppress("DialogTitleCapitalization")
  override fun getLogo(): Icon? = null

  /**
   * Any call fails at once, before anything is written under baseDir.
   */
  override fun generateProject(project: Project, baseDir: VirtualFile, settings: T, module: Module) {
    throw IllegalStateException("Should not be called")
  }

  override fun validate(baseDirPath: String): ValidationResult {
    throw IllegalStateException("Should not be called")
  }
}
