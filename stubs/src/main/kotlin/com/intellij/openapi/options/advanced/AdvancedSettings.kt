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

  companion object {
    @JvmStatic
    fun getInstance(): AdvancedSettings = AdvancedSettings()

    @JvmStatic
    fun getBoolean(id: String): Boolean = getInstance().getSetting(id).toBoolean()

    @JvmStatic
    fun setBoolean(id: String, value: Boolean): Unit = getInstance().setSetting(id, value)

    @JvmStatic
    fun getInt(id: String): Int = getInstance().getSetting(id).toInt()

    @JvmStatic
    fun getString(id: String): String = getInstance().getSetting(id)
  }
}
