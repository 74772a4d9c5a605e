package com.intellij.clion.ide.core.toolchains

import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.ToolchainsCustomizer

/**
 * Turns on remote toolchains, reports that bundled tools are present, and reports every tool set kind available.
 */
class CLionToolchainsCustomizer : ToolchainsCustomizer() {
  override val isRemoteToolchainsEnabled: Boolean
    get() = true

  override fun hasBundledTools() = true

  override fun isAvailable(kind: CPPToolSet.Kind): Boolean = true
}
