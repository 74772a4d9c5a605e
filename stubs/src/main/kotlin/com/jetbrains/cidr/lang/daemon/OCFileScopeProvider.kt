// Stand-in of the host platform: where a file lies for the project: in it when a resolve configuration of the C/C++
// code model has it as a source, or when it lies in the project folder while a build-system workspace is initialized.
package com.jetbrains.cidr.lang.daemon

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import java.nio.file.Path

enum class ProjectSourceLocationKind(val isInProject: Boolean) { IN_PROJECT(true), OUT_OF_PROJECT(false) }

object OCFileScopeProvider {
  @JvmStatic
  suspend fun waitGetProjectSourceLocationKind(project: Project, file: VirtualFile): ProjectSourceLocationKind {
    val inFolder = project.basePath?.let { file.toNioPath().toAbsolutePath().normalize().startsWith(Path.of(it)) } == true
    val inProject = OCWorkspace.getInstance(project).configurations.any { file in it.sources } ||
                    inFolder && CidrWorkspace.getInitializedWorkspaces(project).isNotEmpty()
    return if (inProject) ProjectSourceLocationKind.IN_PROJECT else ProjectSourceLocationKind.OUT_OF_PROJECT
  }
}
