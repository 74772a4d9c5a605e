package com.intellij.clion.ide.core.diagnostics

import com.intellij.clion.langSwitcher.CLionLanguagePluginKind

/**
 * Builds the engine description line used by [CLionAboutPopupDescriptionProvider] and
 * [CLionFeedbackDescriptionProvider], based on [CLionLanguagePluginKind.current].
 */
internal fun getCurrentEngineDescription(): String {
  // Exhaustive when without else: a new plugin kind won't compile until mapped.
  val current = when (CLionLanguagePluginKind.current()) {
    CLionLanguagePluginKind.Classic -> "Classic"
    CLionLanguagePluginKind.Radler -> "Nova"
  }
  return "C++ engine: $current"
}
