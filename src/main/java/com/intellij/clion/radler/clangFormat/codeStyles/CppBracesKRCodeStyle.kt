/*
 * Predefined K&R-brace C++ style; id and backend naming schema are both "kr".
 */
package com.intellij.clion.radler.clangFormat.codeStyles

import com.intellij.clion.radler.core.RadBundle

class CppBracesKRCodeStyle : CppPredefinedCodeStyleBase(RadBundle.message("formatter.item.kr.braces"), "kr", "kr")
