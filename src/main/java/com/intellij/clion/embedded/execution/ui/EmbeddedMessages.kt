package com.intellij.clion.embedded.execution.ui

import com.intellij.openapi.help.HelpManager

object EmbeddedMessages {
  /** Opens the help page about STM32CubeMX projects. */
  @JvmStatic
  fun openHelp() {
    HelpManager.getInstance().invokeHelp("reference.stm32cubemx")
  }
}
