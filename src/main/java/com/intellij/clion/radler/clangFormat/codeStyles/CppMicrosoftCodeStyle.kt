/*
 * Microsoft C++ style, with "Microsoft" as both name and naming schema and id "microsoft".
 */
package com.intellij.clion.radler.clangFormat.codeStyles

class CppMicrosoftCodeStyle : CppPredefinedCodeStyleBase("Microsoft", "microsoft", "Microsoft")
