/*
 * Supplies the About popup with the current C++ engine description line.
 */
package com.intellij.clion.ide.core.diagnostics

import com.intellij.ide.AboutPopupDescriptionProvider

class CLionAboutPopupDescriptionProvider : AboutPopupDescriptionProvider {
    override fun getDescription(): String = getCurrentEngineDescription()
}
