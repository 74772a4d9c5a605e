package com.intellij.clion.radler.core.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * A PSI element for a range of a file that the backend knows about; the front end has no tree of its own there.
 */
open class RadPsiElement(private val file: PsiFile, val textRange: TextRange) : PsiElement {
  override val containingFile: PsiFile get() = file

  val project: Project get() = file.project

  override fun toString(): String = "${javaClass.simpleName}(${file.name}:$textRange)"
}
