// Stand-in of the host platform: an open project, rooted at its folder, with its own services and message bus.
package com.intellij.openapi.project

import com.intellij.idea.ComponentContainer
import com.intellij.idea.PluginHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import javax.swing.Icon

open class Project(host: PluginHost, val basePath: String?) : ComponentContainer(host, host.application) {
  val name: String get() = basePath?.let { Path.of(it).fileName?.toString() } ?: "default"

  val isDefault: Boolean get() = basePath == null

  override fun toString(): String = "Project($basePath)"
}

fun Project.guessProjectDir(): VirtualFile? = basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

/** Marks what may run while indexes are being built; the stand-in has no indexes, so it changes nothing. */
interface DumbAware

abstract class DumbAwareAction : AnAction, DumbAware {
  constructor() : super()

  constructor(text: String?) : super(text)

  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
}

object ProjectUtil {
  @JvmStatic
  fun getModules(project: Project): List<com.intellij.openapi.module.Module> = listOf(com.intellij.openapi.module.Module(project))

  @JvmStatic
  fun guessProjectDir(project: Project): VirtualFile? = project.guessProjectDir()
}
