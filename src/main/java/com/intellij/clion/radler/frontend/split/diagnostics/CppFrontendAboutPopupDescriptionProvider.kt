/*
 * Supplies the shared C++ engine description string as the text shown in the About popup.
 */
package com.intellij.clion.radler.frontend.split.diagnostics

import com.intellij.ide.AboutPopupDescriptionProvider

internal class CppFrontendAboutPopupDescriptionProvider: AboutPopupDescriptionProvider {
  override fun getDescription(): String = currentRemoteEngineDescription
}
