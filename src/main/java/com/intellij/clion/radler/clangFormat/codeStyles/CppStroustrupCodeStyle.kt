/*
 * Stroustrup-brace C++ style with localized name, id "stroustrup" and naming schema "Stroustrup".
 */
package com.intellij.clion.radler.clangFormat.codeStyles

import com.intellij.clion.radler.core.RadBundle

class CppStroustrupCodeStyle : CppPredefinedCodeStyleBase(RadBundle.message("formatter.item.stroustrup.braces"), "stroustrup", "Stroustrup")
