// Stand-in of the host platform: settings pages and the settings dialog (there is no display: opening a page prints it).
package com.intellij.openapi.options

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project

interface Configurable {
  fun getDisplayName(): String
}

/** A settings page, registered as `projectConfigurable` (or `applicationConfigurable`) with its id. */
interface SearchableConfigurable : Configurable {
  fun getId(): String

  fun getHelpTopic(): String?

  fun createComponent(): javax.swing.JComponent?

  fun isModified(): Boolean

  fun apply()

  fun reset()

  fun disposeUIResources() {}
}

class ShowSettingsUtil private constructor() {
  /** Opens the settings dialog on the page of [configurableClass], created for [project]. */
  fun <T : Configurable> showSettingsDialog(project: Project?, configurableClass: Class<T>) {
    val host = PluginHost.current
    val configurable = host.create(configurableClass.name, project ?: host.application) as Configurable
    PluginHost.show("settings", "open ${configurable.getDisplayName()}")
  }

  companion object {
    @JvmStatic
    fun getInstance(): ShowSettingsUtil = ShowSettingsUtil()
  }
}
