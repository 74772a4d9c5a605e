/*
 * Acts as a project generator peer that shows a placeholder settings panel until a real peer is
 * bound with bindDelegatePeer. After that, it forwards component creation, settings and validation
 * to that peer.
 */
package com.intellij.clion.rust.helper

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.GeneratorPeerImpl
import com.intellij.platform.ProjectGeneratorPeer
import javax.swing.JComponent

class CLionRustStubProjectGeneratorPeer(
    component: CLionRustStubSettingsPanel
) : GeneratorPeerImpl<Any>(Unit, component) {

    private var delegate: ProjectGeneratorPeer<Any>? = null

    fun bindDelegatePeer(peer: ProjectGeneratorPeer<Any>) {
        delegate = peer
    }

    override fun getComponent(myLocationField: TextFieldWithBrowseButton, checkValid: Runnable): JComponent {
        return delegate?.getComponent(myLocationField, checkValid) ?: super.getComponent(myLocationField, checkValid)
    }

    override fun getSettings(): Any {
        return delegate?.settings ?: super.getSettings()
    }

    /**
     * Because of the elvis operator, a delegate returning null also falls through to
     * super.validate().
     */
    override fun validate(): ValidationInfo? {
        return delegate?.validate() ?: super.validate()
    }
}
