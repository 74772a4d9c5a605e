/*
 * Predefined Whitesmiths-brace C++ style: localized name, id "whitesmiths", naming schema
 * "Whitesmiths".
 */
package com.intellij.clion.radler.clangFormat.codeStyles

import com.intellij.clion.radler.core.RadBundle

class CppBracesWhitesmithsCodeStyle : CppPredefinedCodeStyleBase(RadBundle.message("formatter.item.whitesmiths.braces"), "whitesmiths", "Whitesmiths")
