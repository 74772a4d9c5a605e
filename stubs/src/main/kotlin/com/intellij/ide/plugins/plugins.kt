// Stand-in of the host platform: the plug-in table. Installed are this plug-in, the ids listed under `plugins.loaded` in
// the stand-in's options file (enabled) and those under `plugins.disabled`; enabling one moves it to the loaded list, prints it and tells the dynamic-plug-in listeners.
package com.intellij.ide.plugins

import com.intellij.idea.PluginHost
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.PluginId
import com.intellij.util.messages.Topic

interface IdeaPluginDescriptor : PluginDescriptor {
  val isEnabled: Boolean
}

/** An installed plug-in; the table holds none that is marked for deletion. */
class IdeaPluginDescriptorImpl internal constructor(override val pluginId: PluginId, override val isEnabled: Boolean) : IdeaPluginDescriptor {
  val isDeleted: Boolean get() = false
}

/** Told when a plug-in is loaded while the IDE runs (here: when a disabled one is enabled). */
interface DynamicPluginListener {
  fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}

  companion object {
    @JvmField
    val TOPIC: Topic<DynamicPluginListener> = Topic(DynamicPluginListener::class.java)
  }
}

object PluginManagerCore {
  private const val LOADED = "plugins.loaded"
  private const val DISABLED = "plugins.disabled"

  /** Every installed plug-in, enabled ones first. */
  @JvmStatic
  fun getPlugins(): List<IdeaPluginDescriptor> {
    val options = PluginHost.current.options
    return (PluginHost.current.pluginIds + options.list(LOADED)).map { IdeaPluginDescriptorImpl(PluginId.getId(it), true) } +
           options.list(DISABLED).map { IdeaPluginDescriptorImpl(PluginId.getId(it), false) }
  }

  /** The enabled plug-ins. */
  @JvmStatic
  fun getLoadedPlugins(): List<IdeaPluginDescriptor> = getPlugins().filter { it.isEnabled }

  @JvmStatic
  fun getPlugin(id: PluginId): IdeaPluginDescriptor? = getPlugins().firstOrNull { it.pluginId == id }

  /** Enables [ids]; false when one of them is not installed. */
  internal fun enable(ids: Collection<PluginId>): Boolean = ids.all { id ->
    val options = PluginHost.current.options
    val disabled = options.list(DISABLED)
    if (id.idString in disabled) {
      options[DISABLED] = (disabled - id.idString).joinToString(",")
      options[LOADED] = (options.list(LOADED) + id.idString).joinToString(",")
      PluginHost.show("plugins", "enabled $id")
      ApplicationManager.getApplication().messageBus.syncPublisher(DynamicPluginListener.TOPIC).pluginLoaded(getPlugin(id)!!)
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
