package com.intellij.clion.rust.helper

import com.intellij.openapi.ui.DialogPanel
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * Holds the stub generator's form; the settings step finds it by type and swaps it for the Rust plugin's own form.
 */
class CLionRustStubSettingsPanel(content: DialogPanel) : JPanel(BorderLayout()) {
    init {
        add(content, BorderLayout.CENTER)
    }
}
