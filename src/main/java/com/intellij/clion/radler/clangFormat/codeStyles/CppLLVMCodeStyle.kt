package com.intellij.clion.radler.clangFormat.codeStyles

/**
 * Open with a (name, id) constructor so styles derived from LLVM keep its naming schema under their own ids.
 */
open class CppLLVMCodeStyle(name: String, id: String) : CppPredefinedCodeStyleBase(name, id, "LLVM") {

  constructor() : this("LLVM", "llvm")
}
