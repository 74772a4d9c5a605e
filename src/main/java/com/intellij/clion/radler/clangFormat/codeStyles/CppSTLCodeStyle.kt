/*
 * STL C++ style: name and naming schema "STL", id "stl".
 */
package com.intellij.clion.radler.clangFormat.codeStyles

class CppSTLCodeStyle : CppPredefinedCodeStyleBase("STL", "stl", "STL")
