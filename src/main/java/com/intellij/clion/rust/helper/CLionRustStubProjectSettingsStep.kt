/*
 * Provides the new-project step for the Rust stub generator. At first it shows the placeholder
 * panel, hides the location field and disables the create button. It then waits for the Rust
 * plugin to be loaded at runtime. When that happens, on the UI thread it takes the Rust plugin's
 * registered generator, binds it into the stub generator and peer, and replaces the placeholder
 * panel with the generator's settings. It then re-enables the controls.
 */
package com.intellij.clion.rust.helper

import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep.AbstractCallback
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent
import javax.swing.JPanel

class CLionRustStubProjectSettingsStep(
    projectGenerator: DirectoryProjectGenerator<Any>,
    callback: AbstractCallback<Any>
) : ProjectSettingsStepBase<Any>(projectGenerator, callback) {

    private lateinit var mainPanelComponent: JComponent
    private lateinit var locationComponent: JComponent

    override fun createLocationComponent(): LabeledComponent<TextFieldWithBrowseButton> {
        return super.createLocationComponent().also { locationComponent = it }
    }

    override fun createPanel(): JPanel {
        initListeners()

        return super.createPanel().also {
            // locationComponent must already be set by createLocationComponent when this block
            // runs; otherwise reading the lateinit field throws.
            actionButton.isEnabled = false
            locationComponent.isVisible = false
            mainPanelComponent = it
        }
    }

    private fun initListeners() {
        val application = ApplicationManager.getApplication()

        // The connection uses this step as its parent disposable, so the subscription ends when
        // the step is disposed.
        val connection = application.messageBus.connect(this)
        connection.subscribe(DynamicPluginListener.TOPIC, object : DynamicPluginListener {
            override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
                if (pluginDescriptor.pluginId == RUST_PLUGIN_ID) {
                    // Disconnecting first makes sure only the first matching load triggers the
                    // rebinding.
                    connection.disconnect()
                    // The panel changes are deferred to the UI thread.
                    application.invokeLater { bindActualRustGenerator() }
                }
            }
        })
    }

    private fun bindActualRustGenerator() {
        // If any lookup fails, the step returns quietly and the placeholder stays, with the button
        // still disabled.
        val generator = myProjectGenerator as? CLionRustStubProjectGenerator ?: return
        val peer = peer as? CLionRustStubProjectGeneratorPeer ?: return
        val rustGenerator = findRustProjectGenerator() ?: return

        generator.bindDelegateGenerator(rustGenerator)

        peer.bindDelegatePeer(rustGenerator.createPeer())

        updatePanel()
    }

    private fun updatePanel() {
        // This returns early if the placeholder is no longer in the panel tree.
        val panel = UIUtil.findComponentOfType(mainPanelComponent, CLionRustStubSettingsPanel::class.java) ?: return
        // This runs only after both the generator and the peer have been bound to the Rust
        // delegates.
        val newSettingsPanel = createAdvancedSettings() ?: return
        val parent = panel.parent
        parent.remove(panel)
        parent.add(newSettingsPanel)
        parent.revalidate()
        parent.repaint()

        actionButton.isEnabled = true
        locationComponent.isVisible = true
        // Validation runs again, now through the bound delegate peer.
        checkValid()
    }

    private fun findRustProjectGenerator(): DirectoryProjectGenerator<Any>? {
        var rustGenerator: DirectoryProjectGenerator<Any>? = null
        // Every registration is visited, so if the Rust plugin registers several generators, the
        // last one wins; the result is null if there are none.
        AbstractNewProjectStep.EP_NAME.processWithPluginDescriptor { generator, descriptor ->
            if (descriptor.pluginId == RUST_PLUGIN_ID) {
                @Suppress("UNCHECKED_CAST")
                rustGenerator = generator as DirectoryProjectGenerator<Any>
            }
        }
        return rustGenerator
    }
}
