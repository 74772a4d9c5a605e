// Stand-in of the host platform: extension points filled from plugin.xml, and plug-in ids.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.PluginHost
import java.util.function.BiConsumer

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = PluginHost.current.extensions(name, Any::class.java) as List<T>

  override fun toString(): String = name

  /** Gives [consumer] each extension with the plug-in that registered it. */
  @Suppress("UNCHECKED_CAST")
  fun processWithPluginDescriptor(consumer: BiConsumer<T, PluginDescriptor>) {
    val host = PluginHost.current
    for (record in host.extensionRecords(name)) {
      consumer.accept(host.extensionInstance(record) as T, PluginManagerCore.getPlugin(PluginId.getId(record.pluginId))!!)
    }
  }

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

class PluginId private constructor(val idString: String) {
  override fun equals(other: Any?): Boolean = other is PluginId && other.idString == idString

  override fun hashCode(): Int = idString.hashCode()

  override fun toString(): String = idString

  companion object {
    @JvmStatic
    fun getId(idString: String): PluginId = PluginId(idString)

    @JvmStatic
    fun findId(idString: String): PluginId? = PluginId(idString)
  }
}

interface PluginDescriptor {
  val pluginId: PluginId
}

/** Marks a class allowed to use a plug-in it does not depend on. */
annotation class InternalIgnoreDependencyViolation
