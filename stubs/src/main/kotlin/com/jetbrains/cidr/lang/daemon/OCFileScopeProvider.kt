// Stand-in of the host platform: where a file stands for code insight: in the project when a resolve configuration of
// the project's C/C++ workspace has it as a source.
package com.jetbrains.cidr.lang.daemon

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCWorkspace

object OCFileScopeProvider {
  enum class ProjectSourceLocationKind(val isInProject: Boolean) { IN_PROJECT(true), NOT_IN_PROJECT(false) }

  @JvmStatic
  suspend fun waitGetProjectSourceLocationKind(project: Project, file: VirtualFile): ProjectSourceLocationKind =
    if (OCWorkspace.getInstance(project).configurations.any { file in it.sources }) ProjectSourceLocationKind.IN_PROJECT
    else ProjectSourceLocationKind.NOT_IN_PROJECT
}
