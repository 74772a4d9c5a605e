// Stand-in of the host platform: extension points filled from plugin.xml, and plug-in ids.
package com.intellij.openapi.extensions

import com.intellij.idea.PluginHost

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = PluginHost.current.extensions(name, Any::class.java) as List<T>

  override fun toString(): String = name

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

/** Marks a class allowed to use a plug-in it does not depend on. */
annotation class InternalIgnoreDependencyViolation
