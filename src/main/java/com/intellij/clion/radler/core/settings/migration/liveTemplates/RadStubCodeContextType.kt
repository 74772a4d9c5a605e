package com.intellij.clion.radler.core.settings.migration.liveTemplates

import com.intellij.codeInsight.template.impl.TemplateContextType

/**
 * The C and C++ contexts of classic live templates, by their context ids; only used to read which contexts a template
 * is enabled in, never to decide a context.
 */
sealed class RadStubCodeContextType(contextId: String) : TemplateContextType(contextId) {
  object LanguageC : RadStubCodeContextType("LanguageC")
  object LanguageCPP : RadStubCodeContextType("LanguageCPP")
  object DeclarationC : RadStubCodeContextType("DeclarationC")
  object DeclarationCPP : RadStubCodeContextType("DeclarationCPP")
  object StatementC : RadStubCodeContextType("StatementC")
  object StatementCPP : RadStubCodeContextType("StatementCPP")
  object ExpressionC : RadStubCodeContextType("ExpressionC")
  object ExpressionCPP : RadStubCodeContextType("ExpressionCPP")
}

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
