// Stand-in of the host platform: the base of the C/C++ new-project generators, grouped in the wizard.
package com.jetbrains.cidr.cpp.cmake.projectWizard.generators

import com.intellij.facet.ui.ValidationResult
import com.intellij.platform.DirectoryProjectGenerator
import javax.swing.Icon

abstract class CLionProjectGenerator<T> : DirectoryProjectGenerator<T> {
  open fun getGroupName(): String? = null

  open fun getGroupDisplayName(): String? = getGroupName()

  open fun getGroupOrder(): Int = 0

  override fun getLogo(): Icon? = null

  override fun validate(baseDirPath: String): ValidationResult = ValidationResult.OK
}
