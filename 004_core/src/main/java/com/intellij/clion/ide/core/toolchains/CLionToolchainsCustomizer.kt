package com.intellij.clion.ide.core.toolchains

import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.ToolchainsCustomizer

class CLionToolchainsCustomizer : ToolchainsCustomizer() {
  override fun hasBundledTools(): Boolean {
    return true
  }

  /**
   * Every tool set kind is reported available; none is filtered.
   */
  override fun isAvailable(kind: CPPToolSet.Kind): Boolean {
    return true
  }
}
