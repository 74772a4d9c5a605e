package com.intellij.clion.projectStatus.popup

import com.intellij.clion.projectStatus.fus.ProjectStatusWidgetCollector
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Gives the actions that fix the project state for a file (or for the project when there is no file).
 */
interface ProjectFixesProvider {
  suspend fun collectFixes(project: Project, file: VirtualFile?, context: DataContext): List<AnAction>?

  companion object {
    val EP_NAME: ExtensionPointName<ProjectFixesProvider> =
      ExtensionPointName.create("com.intellij.clion.projectStatus.projectFixesProvider")
  }
}

/**
 * The same action, logging its fix [id] when it is performed.
 */
fun AnAction.asProjectFixAction(id: String): AnAction = ProjectFixAction(this, id)

private class ProjectFixAction(private val fix: AnAction, private val id: String) : AnAction(fix.templatePresentation.text) {
  override fun update(e: AnActionEvent) = fix.update(e)

  override fun getActionUpdateThread(): ActionUpdateThread = fix.getActionUpdateThread()

  override fun actionPerformed(e: AnActionEvent) {
    ProjectStatusWidgetCollector.logFixInvoked(id)
    fix.actionPerformed(e)
  }
}
