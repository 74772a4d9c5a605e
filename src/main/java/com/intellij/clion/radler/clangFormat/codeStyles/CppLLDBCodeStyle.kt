/*
 * LLDB variant built on CppLLVMCodeStyle, passing only its display name and id.
 */
package com.intellij.clion.radler.clangFormat.codeStyles

class CppLLDBCodeStyle : CppLLVMCodeStyle("LLDB", "lldb")
