/*
 * Qt C++ style; display name and naming schema are "QT", id is "qt".
 */
package com.intellij.clion.radler.clangFormat.codeStyles

class CppQtCodeStyle : CppPredefinedCodeStyleBase("QT", "qt", "QT")
