/*
 * Adds a wizard entry that offers to install or enable the Rust plugin, shown only when the TOML
 * plugin is loaded and the Rust plugin is absent or disabled. requiredActionToInstallRustPlugin
 * decides both whether the entry is hidden and what its button does in createPeer. Generation and
 * validation are forwarded to a delegate set through bindDelegateGenerator. Until that delegate is
 * set, generation does nothing and validation passes.
 */
package com.intellij.clion.rust.helper

import com.intellij.facet.ui.ValidationResult
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep.AbstractCallback
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.DirectoryProjectGeneratorBase
import com.intellij.platform.HideableProjectGenerator
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.ui.dsl.builder.panel

import javax.swing.Icon

class CLionRustStubProjectGenerator
    : DirectoryProjectGeneratorBase<Any>(), CustomStepProjectGenerator<Any>, HideableProjectGenerator {

    override fun getName(): String = CLionRustHelperBundle.message("rust.stub.project.generator")
    override fun getLogo(): Icon = ClionRustHelperIcons.Rust

    private var delegate: DirectoryProjectGenerator<Any>? = null

    override fun generateProject(
        project: Project,
        baseDir: VirtualFile,
        settings: Any,
        module: Module
    ) {
        delegate?.generateProject(project, baseDir, settings, module)
    }

    // Sets the generator that project generation and validation are forwarded to.
    fun bindDelegateGenerator(generator: DirectoryProjectGenerator<Any>) {
        delegate = generator
    }

    override fun createPeer(): ProjectGeneratorPeer<Any> {
        // The entry is shown only when this action is non-null, so a null here is treated as
        // impossible and throws IllegalStateException.
        val requiredAction = requiredActionToInstallRustPlugin()
                ?: error("Unreachable")
        // Replaced once the panel exists, since the real action needs the panel.
        var buttonAction: () -> Unit = {}
        val content = panel {
            row {
                text(CLionRustHelperBundle.message("install.rust.plugin.1"))

                text(CLionRustHelperBundle.message("install.rust.plugin.1.1"))

                text(CLionRustHelperBundle.message("install.rust.plugin.2"))
                text(CLionRustHelperBundle.message("install.rust.plugin.3"))
            }
            row {
                // The lambda reads buttonAction when clicked, not when built, so the reassignment
                // below takes effect.
                button(requiredAction.getActionName()) { buttonAction() }
            }
        }
        // perform receives the finished panel, which does not exist until the panel builder
        // returns.
        buttonAction = { requiredAction.perform(content) }
        return CLionRustStubProjectGeneratorPeer(CLionRustStubSettingsPanel(content))
    }

    // With no delegate bound, every directory path passes validation.
    override fun validate(baseDirPath: String): ValidationResult = delegate?.validate(baseDirPath) ?: ValidationResult.OK

    override fun createStep(
        projectGenerator: DirectoryProjectGenerator<Any>,
        callback: AbstractCallback<Any>
    ): AbstractActionWithPanel = CLionRustStubProjectSettingsStep(projectGenerator, callback)

    // The entry stays hidden whenever no install or enable action applies.
    override fun isHidden(): Boolean = requiredActionToInstallRustPlugin() == null
}

internal val RUST_PLUGIN_ID: PluginId = PluginId.getId("org.rust.lang")

private val TOML_PLUGIN_ID: PluginId = PluginId.getId("org.toml.lang")

internal fun requiredActionToInstallRustPlugin(): RequiredPluginAction? {
    // Only loaded plugins count, so an installed but unloaded TOML plugin also leads to no action.
    val hasTomlPluginInstalledAndEnabled = PluginManagerCore.getLoadedPlugins().any { it.pluginId == TOML_PLUGIN_ID }

    if (!hasTomlPluginInstalledAndEnabled) {
        // Nothing to suggest unless the TOML plugin is loaded
        return null
    }

    val rustPlugin = PluginManagerCore.getPlugin(RUST_PLUGIN_ID)

    // The deleted check comes before the enabled check, so a deleted plugin never gets ENABLE. A
    // present, enabled plugin yields null.
    return when {
        rustPlugin == null -> RequiredPluginAction.INSTALL
        rustPlugin is IdeaPluginDescriptorImpl && rustPlugin.isDeleted -> null
        !rustPlugin.isEnabled -> RequiredPluginAction.ENABLE
        else -> null
    }
}
