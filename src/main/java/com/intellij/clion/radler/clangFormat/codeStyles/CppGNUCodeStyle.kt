/*
 * Predefined GNU C++ style: localized name, id "gnu", backend naming schema "GNU".
 */
package com.intellij.clion.radler.clangFormat.codeStyles

import com.intellij.clion.radler.core.RadBundle

class CppGNUCodeStyle : CppPredefinedCodeStyleBase(RadBundle.message("formatter.item.gnu"), "gnu", "GNU")
