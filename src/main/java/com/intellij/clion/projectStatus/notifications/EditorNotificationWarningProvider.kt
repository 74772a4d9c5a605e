package com.intellij.clion.projectStatus.notifications

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Tells the editor banner about the project state for a file; null when it has nothing to say.
 */
interface EditorNotificationWarningProvider {
  suspend fun computeProjectNotification(project: Project, file: VirtualFile): ProjectNotification?

  companion object {
    val EP_NAME: ExtensionPointName<EditorNotificationWarningProvider> =
      ExtensionPointName.create("com.intellij.clion.projectStatus.editorNotificationWarningProvider")
  }
}
