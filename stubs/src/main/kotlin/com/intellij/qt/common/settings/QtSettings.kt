// Stand-in of the host platform: a project's Qt settings; the current Qt installation is `qt.path` in the options file.
package com.intellij.qt.common.settings

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

class QtSettings(project: Project) {
  /** A Qt installation, by its folder ("" when none is set). */
  data class Profile(val path: String)

  fun getCurrentProfile(): Profile = Profile(PluginHost.current.options["qt.path"].orEmpty())

  /** The installation's QML import folder (`<qt>/qml`), or "" when it has none. */
  fun getQmlPath(profile: Profile): String =
    profile.path.takeIf(String::isNotEmpty)?.let { Path.of(it, "qml") }?.takeIf(Files::isDirectory)?.toString().orEmpty()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): QtSettings = project.getService(QtSettings::class.java)
  }
}
