// Stand-in of the host platform: the plug-in table. Installed are this plug-in, the ids listed under `plugins.loaded` in
// the stand-in's options file (enabled) and those under `plugins.disabled`; enabling one moves it to the loaded list.
package com.intellij.ide.plugins

import com.intellij.idea.PluginHost
import com.intellij.openapi.extensions.PluginId

interface IdeaPluginDescriptor {
  val pluginId: PluginId
  val isEnabled: Boolean
}

private class Descriptor(override val pluginId: PluginId, override val isEnabled: Boolean) : IdeaPluginDescriptor

object PluginManagerCore {
  private const val LOADED = "plugins.loaded"
  private const val DISABLED = "plugins.disabled"

  /** Every installed plug-in, enabled ones first. */
  @JvmStatic
  fun getPlugins(): List<IdeaPluginDescriptor> {
    val options = PluginHost.current.options
    return (PluginHost.current.pluginIds + options.list(LOADED)).map { Descriptor(PluginId.getId(it), true) } +
           options.list(DISABLED).map { Descriptor(PluginId.getId(it), false) }
  }

  @JvmStatic
  fun getPlugin(id: PluginId): IdeaPluginDescriptor? = getPlugins().firstOrNull { it.pluginId == id }

  /** Enables [ids]; false when one of them is not installed. */
  internal fun enable(ids: Collection<PluginId>): Boolean = ids.all { id ->
    val options = PluginHost.current.options
    val disabled = options.list(DISABLED)
    if (id.idString in disabled) {
      options[DISABLED] = (disabled - id.idString).joinToString(",")
      options[LOADED] = (options.list(LOADED) + id.idString).joinToString(",")
    }
    getPlugin(id) != null
  }
}

class PluginManager private constructor() {
  fun findEnabledPlugin(id: PluginId): IdeaPluginDescriptor? = PluginManagerCore.getPlugin(id)?.takeIf { it.isEnabled }

  fun enablePlugin(id: PluginId) {
    require(PluginManagerCore.enable(listOf(id))) { "plug-in $id is not installed" }
  }

  companion object {
    @JvmStatic
    fun getInstance(): PluginManager = PluginManager()
  }
}

class PluginEnabler private constructor() {
  fun enableById(ids: Set<PluginId>): Boolean = PluginManagerCore.enable(ids)

  companion object {
    @JvmStatic
    fun getInstance(): PluginEnabler = PluginEnabler()
  }
}
