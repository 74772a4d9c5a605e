/*
 * Predefined Allman-brace C++ style with a localized display name.
 */
package com.intellij.clion.radler.clangFormat.codeStyles

import com.intellij.clion.radler.core.RadBundle

class CppBracesAllmanCodeStyle : CppPredefinedCodeStyleBase(RadBundle.message("formatter.item.allman.braces"), "allman", "Allman")
