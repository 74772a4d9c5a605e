// Stand-in of the host platform: opening a folder as a project. A folder that is already open gives its project; another
// one opens as a new project (`[project] <folder>`) with its startup activities, next to those already open.
package com.intellij.ide.impl

import com.intellij.idea.PluginHost
import com.intellij.idea.startProject
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

object ProjectUtil {
  @JvmStatic
  fun openOrImport(path: String, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? =
    openOrImport(Path.of(path), projectToClose, forceOpenInNewFrame)

  /** Opens [path], or the folder of the project file it names. */
  @JvmStatic
  fun openOrImport(path: Path, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? {
    val dir = (if (Files.isRegularFile(path)) path.parent else path).toAbsolutePath().normalize()
    if (!Files.isDirectory(dir)) return null
    val host = PluginHost.current
    synchronized(host.projects) { host.projects.firstOrNull { it.basePath == dir.toString() } }?.let { return it }
    return host.openProject(dir.toString()).also {
      PluginHost.show("project", dir.toString())
      host.startProject(it)
    }
  }
}
