/*
 * Keeps backend code style values as a custom part of a code style settings object. The provider
 * creates one instance per settings container. readExternal and writeExternal convert the data map
 * to and from XML through the backend settings serializer.
 */
package com.intellij.clion.radler.core.settings

import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import com.jetbrains.rd.ide.model.KeyPathComponents
import com.jetbrains.rd.ide.model.PredefinedValue
import com.jetbrains.rider.settings.RiderBackendSettingsSerializer
import org.jdom.Element

/**
 * The backend's code style keys that belong to one code style settings object, kept and stored with it.
 */
class RadCodeStyleSettings(container: CodeStyleSettings) : CustomCodeStyleSettings("RadCodeStyleSettings", container) {
  /**
   * A linked map, so entries are written out in insertion order.
   */
  val data: MutableMap<KeyPathComponents, PredefinedValue> = linkedMapOf()

  override fun readExternal(element: Element) {
    // putAll merges into whatever the map already holds rather than replacing it.
    data.putAll(RiderBackendSettingsSerializer.readSettingsFromElement(element))
  }

  override fun writeExternal(element: Element) {
    RiderBackendSettingsSerializer.writeSettingsToElement(data, element)
  }
}

class RadCodeStyleSettingsProvider : CodeStyleSettingsProvider() {
  override fun createCustomSettings(settings: CodeStyleSettings): CustomCodeStyleSettings = RadCodeStyleSettings(settings)
}
