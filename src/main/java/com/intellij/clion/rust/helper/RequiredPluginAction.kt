/*
 * Lists the two ways to make the Rust plugin available: install it, or enable it when it is
 * already installed. Each constant supplies a localized button label, a description and its own
 * action. perform derives the modality state from the component it is given.
 */
package com.intellij.clion.rust.helper

import com.intellij.ide.plugins.PluginEnabler
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.installAndEnable
import javax.swing.JComponent

internal enum class RequiredPluginAction {
    INSTALL {
        override fun getActionName(): String = CLionRustHelperBundle.message("install.rust.plugin.button")
        override fun getActionDescription(): String = CLionRustHelperBundle.message("install.rust.plugin.description")
        override fun performAction(modalityState: ModalityState) {
            // No project is passed, and the completion callback does nothing.
            installAndEnable(
                null,
                setOf(RUST_PLUGIN_ID),
                modalityState = modalityState
            ) {}
        }
    },
    ENABLE {
        override fun getActionName(): String = CLionRustHelperBundle.message("enable.rust.plugin.button")
        override fun getActionDescription(): String = CLionRustHelperBundle.message("enable.rust.plugin.description")
        override fun performAction(modalityState: ModalityState) {
            PluginEnabler.getInstance().enableById(setOf(RUST_PLUGIN_ID))
        }
    };

    abstract fun getActionName(): String
    abstract fun getActionDescription(): String
    abstract fun performAction(modalityState: ModalityState)

    /**
     * The modality comes from the component, which ties the install work to the dialog that
     * triggered it.
     */
    fun perform(component: JComponent) = performAction(ModalityState.stateForComponent(component))
}
