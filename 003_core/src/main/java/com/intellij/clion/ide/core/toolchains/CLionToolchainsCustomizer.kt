package com.intellij.clion.ide.core.toolchains

import com.jetbrains.cidr.cpp.toolchains.ToolchainsCustomizer

/**
 * Turns on remote toolchains and reports that bundled tools are present.
 */
class CLionToolchainsCustomizer : ToolchainsCustomizer() {
  override val isRemoteToolchainsEnabled: Boolean
    get() = true

  override fun hasBundledTools() = true
}
