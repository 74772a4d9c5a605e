// Stand-in of the host platform: where a file lies for the project; the project's sources are its folder's files.
package com.jetbrains.cidr.lang.daemon

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

enum class ProjectSourceLocationKind(val isInProject: Boolean) { IN_PROJECT(true), OUT_OF_PROJECT(false) }

object OCFileScopeProvider {
  @JvmStatic
  suspend fun waitGetProjectSourceLocationKind(project: Project, file: VirtualFile): ProjectSourceLocationKind {
    val inProject = project.basePath?.let { file.toNioPath().toAbsolutePath().normalize().startsWith(Path.of(it)) } == true
    return if (inProject) ProjectSourceLocationKind.IN_PROJECT else ProjectSourceLocationKind.OUT_OF_PROJECT
  }
}
