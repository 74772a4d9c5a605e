@file:JvmName("RadStubCodeContextTypeKt")

package com.intellij.clion.radler.core.settings.migration.liveTemplates

/**
 * Templates enabled in any of these contexts count as C/C++ even when their group name does not
 * say so.
 */
val cppRelatedContexts: List<RadStubCodeContextType> = listOf(
  RadStubCodeContextType.LanguageC,
  RadStubCodeContextType.LanguageCPP,
  RadStubCodeContextType.DeclarationC,
  RadStubCodeContextType.DeclarationCPP,
  RadStubCodeContextType.StatementC,
  RadStubCodeContextType.StatementCPP,
  RadStubCodeContextType.ExpressionC,
  RadStubCodeContextType.ExpressionCPP,
)
