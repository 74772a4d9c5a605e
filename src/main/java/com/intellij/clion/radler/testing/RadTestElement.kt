package com.intellij.clion.radler.testing

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement

/**
 * The scope element of one backend test at one place: its suite and name come from its framework's extension, and it
 * navigates to [psi].
 */
class RadTestElement(val psi: RadTestPsiElement) :
  CidrTestScopeElement by RadTestFrameworkExtension.forFramework(psi.test.framework).create(psi.test) {
  override val element: PsiElement get() = psi

  override fun toString(): String = "$suiteName.$testName at $psi"
}
