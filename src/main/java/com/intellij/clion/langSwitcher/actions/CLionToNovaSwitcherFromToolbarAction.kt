package com.intellij.clion.langSwitcher.actions

import com.intellij.clion.langSwitcher.CLionLanguagePluginSwitcherService
import com.intellij.ide.ui.RegistryBooleanOptionDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.DumbAwareAction

/**
 * Selects the new engine for the next start and offers the restart that brings it in.
 */
fun runToNovaSwitcherAction() {
  AdvancedSettings.setBoolean(CLionLanguagePluginSwitcherService.CLION_USE_RADLER_ADVANCED_OPTION, true)
  RegistryBooleanOptionDescriptor.suggestRestart(null)
}

/**
 * The main toolbar's button for switching to the new engine.
 */
class CLionToNovaSwitcherFromToolbarAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    runToNovaSwitcherAction()
  }
}
