/*
 * Anchors a backend test record to a text range of a PSI file, so test lookups can recognise it.
 */
package com.intellij.clion.radler.testing

import com.intellij.clion.radler.core.psi.RadPsiElement
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.jetbrains.rider.model.RadTestElementModel

public class RadTestPsiElement(file: PsiFile, public val test: RadTestElementModel, range: TextRange) : RadPsiElement(file, range)
