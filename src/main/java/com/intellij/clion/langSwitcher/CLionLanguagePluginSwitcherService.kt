package com.intellij.clion.langSwitcher

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.advanced.AdvancedSettings

/**
 * Owns the engine switch: the advanced setting below names the engine of the next start.
 */
@Service(Service.Level.APP)
class CLionLanguagePluginSwitcherService {
  val currentKind: CLionLanguagePluginKind =
    if (AdvancedSettings.getBoolean(CLION_USE_RADLER_ADVANCED_OPTION)) CLionLanguagePluginKind.Radler else CLionLanguagePluginKind.Classic

  init {
    LOG.info("C/C++ language engine: $currentKind")
  }

  companion object {
    const val CLION_USE_RADLER_ADVANCED_OPTION: String = "clion.use.radler"

    private val LOG = logger<CLionLanguagePluginSwitcherService>()
  }
}
