// Stand-in of the host platform: the action that deletes the generation dirs of the loaded profiles, then reloads.
package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeCoroutinesHelper
import com.jetbrains.cidr.cpp.cmake.MachinePath
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import kotlinx.coroutines.launch

abstract class AbstractCleanBuildDirsAndReloadAction : CMakeProjectAction() {
  open suspend fun cleanOutputDirectories(project: Project) {
    CMakeCoroutinesHelper.removeFilesSuspend(CMakeWorkspace.getInstance(project).profileInfos.mapNotNull { info ->
      info.environment?.let { MachinePath(it.hostMachine, info.generationDir.toPath()) }
    })
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    project.coroutineScope.launch {
      cleanOutputDirectories(project)
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force())
    }
  }
}
