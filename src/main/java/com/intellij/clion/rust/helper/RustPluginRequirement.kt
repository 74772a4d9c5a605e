package com.intellij.clion.rust.helper

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

internal val RUST_PLUGIN_ID: PluginId = PluginId.getId("org.rust.lang")

private val TOML_PLUGIN_ID: PluginId = PluginId.getId("org.toml.lang")

/**
 * Returns null when nothing should be offered: the TOML plugin isn't loaded, the Rust plugin is
 * marked deleted, or it is already enabled.
 */
internal fun requiredActionToInstallRustPlugin(): RequiredPluginAction? {
    val hasTomlPluginInstalledAndEnabled = PluginManagerCore.getLoadedPlugins().any { it.pluginId == TOML_PLUGIN_ID }

    if (!hasTomlPluginInstalledAndEnabled) {
        // Nothing to suggest unless the TOML plugin is loaded
        return null
    }

    val rustPlugin = PluginManagerCore.getPlugin(RUST_PLUGIN_ID)

    return when {
        rustPlugin == null -> RequiredPluginAction.INSTALL
        // A Rust plugin marked deleted gets neither an install nor an enable suggestion.
        rustPlugin is IdeaPluginDescriptorImpl && rustPlugin.isDeleted -> null
        !rustPlugin.isEnabled -> RequiredPluginAction.ENABLE
        else -> null
    }
}
