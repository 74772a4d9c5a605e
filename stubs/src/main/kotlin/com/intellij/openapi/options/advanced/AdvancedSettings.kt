// Stand-in of the host platform: advanced settings, with defaults from plugin.xml `advancedSetting` and values kept
// in the stand-in's options file.
package com.intellij.openapi.options.advanced

import com.intellij.idea.PluginHost

class AdvancedSettings {
  fun getSetting(id: String): String = PluginHost.current.options["advanced.$id"] ?: PluginHost.current.advancedSettingDefault(id)
    ?: throw IllegalArgumentException("Advanced setting $id is not defined")

  fun setSetting(id: String, value: Any) {
    PluginHost.current.options["advanced.$id"] = value.toString()
  }

  /** Sets [id] and tells the application's AdvancedSettingsChangeListener.TOPIC. */
  fun setSetting(id: String, value: Any, type: AdvancedSettingType) {
    val old = PluginHost.current.options["advanced.$id"] ?: PluginHost.current.advancedSettingDefault(id) ?: ""
    setSetting(id, value)
    PluginHost.current.application.messageBus.syncPublisher(AdvancedSettingsChangeListener.TOPIC).advancedSettingChanged(id, old, value)
  }

  companion object {
    @JvmStatic
    fun getInstance(): AdvancedSettings = AdvancedSettings()

    @JvmStatic
    fun getBoolean(id: String): Boolean = getInstance().getSetting(id).toBoolean()

    /**
     * Unlike the platform, where setBoolean notifies AdvancedSettingsChangeListener.TOPIC, this
     * stub uses the two-argument setSetting, which publishes nothing.
     */
    @JvmStatic
    fun setBoolean(id: String, value: Boolean): Unit = getInstance().setSetting(id, value)
  }
}

enum class AdvancedSettingType { Bool }

interface AdvancedSettingsChangeListener {
  fun advancedSettingChanged(id: String, oldValue: Any, newValue: Any)

  companion object {
    @JvmField
    val TOPIC: com.intellij.util.messages.Topic<AdvancedSettingsChangeListener> =
      com.intellij.util.messages.Topic(AdvancedSettingsChangeListener::class.java)
  }
}
