// Stand-in of the host platform: registry keys, with defaults from plugin.xml `registryKey` and values kept in the
// stand-in's options file.
package com.intellij.openapi.util.registry

import com.intellij.idea.PluginHost

class RegistryValue internal constructor(val key: String) {
  fun asString(): String = PluginHost.current.options["registry.$key"] ?: PluginHost.current.registryDefault(key)
    ?: throw java.util.MissingResourceException("Registry key $key is not defined", "Registry", key)

  fun asBoolean(): Boolean = asString().toBoolean()

  fun asInteger(): Int = asString().toInt()

  /**
   * Only writes the option; no registry listener is told, unlike the platform's
   * RegistryValue.setValue.
   */
  fun setValue(value: String) {
    PluginHost.current.options["registry.$key"] = value
  }

  fun setValue(value: Boolean): Unit = setValue(value.toString())
}

object Registry {
  @JvmStatic
  fun get(key: String): RegistryValue = RegistryValue(key)

  @JvmStatic
  fun `is`(key: String): Boolean = get(key).asBoolean()

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = runCatching { get(key).asBoolean() }.getOrDefault(defaultValue)

  @JvmStatic
  fun intValue(key: String): Int = get(key).asInteger()
}
