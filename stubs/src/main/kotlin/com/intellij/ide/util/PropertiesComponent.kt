// Stand-in of the host platform: named values of the application or of a project, kept in the stand-in's options
// file (a project's values under its folder's path).
package com.intellij.ide.util

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project

class PropertiesComponent private constructor(private val prefix: String) {
  /** The application's values, as an application service. */
  private constructor() : this("properties.")

  fun getValue(name: String): String? = PluginHost.current.options[prefix + name]

  fun getValue(name: String, defaultValue: String): String = getValue(name) ?: defaultValue

  fun setValue(name: String, value: String?) {
    PluginHost.current.options[prefix + name] = value
  }

  fun setValue(name: String, value: String?, defaultValue: String?): Unit = setValue(name, value.takeIf { it != defaultValue })

  fun setValue(name: String, value: Boolean): Unit = setValue(name, value.toString())

  fun unsetValue(name: String): Unit = setValue(name, null)

  fun getBoolean(name: String): Boolean = getBoolean(name, false)

  fun getBoolean(name: String, defaultValue: Boolean): Boolean = getValue(name)?.toBoolean() ?: defaultValue

  fun getInt(name: String, defaultValue: Int): Int = getValue(name)?.toIntOrNull() ?: defaultValue

  companion object {
    @JvmStatic
    fun getInstance(): PropertiesComponent = PropertiesComponent("properties.")

    @JvmStatic
    fun getInstance(project: Project): PropertiesComponent = PropertiesComponent("properties.${project.basePath}.")
  }
}
