/*
 * Decides whether a project-status banner should appear above an editor for a file, and builds it
 * when needed. Three checks come first: the UI kind must be the notification banner, the project
 * must be trusted, and the first initialized workspace, if there is one, must be Loaded or
 * NotLoaded. The registered providers are then asked in turn inside the panel service's coroutine
 * scope, with the caller blocked cancellably until they finish. The reported kind is logged and
 * stored on the file, and the returned function builds one panel per editor.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.clion.projectStatus.PROJECT_STATE_KIND_KEY
import com.intellij.clion.projectStatus.ProjectStatusUIService
import com.intellij.clion.projectStatus.fus.ProjectStatusWidgetCollector
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationProvider
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import com.jetbrains.cidr.project.workspace.CidrWorkspaceState
import kotlinx.coroutines.async
import java.util.function.Function
import javax.swing.JComponent

class EditorProjectNotificationProvider : EditorNotificationProvider, DumbAware {
  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
    if (ProjectStatusUIService.getInstance(project).uiKind != ProjectStatusUIService.UIKind.NotificationBanner) {
      return null
    }

    if (!TrustedProjects.isProjectTrusted(project)) {
      // Drops fixes stored on the file by an earlier call, so none linger while no banner is
      // shown.
      file.putUserData(PROJECT_FIXES_KEY, null)
      return null
    }

    val workspace = CidrWorkspaceManager.getInstance(project).initializedWorkspaces.firstOrNull()
    // With no initialized workspace, the state check is skipped and the providers are still asked.
    if (workspace != null) {
      val workspaceState = CidrWorkspaceManager.getInstance(project).getState(workspace)
      // Any state other than these two hides the banner and clears the stored fixes.
      if (workspaceState != CidrWorkspaceState.Loaded
          && workspaceState != CidrWorkspaceState.NotLoaded) {
        file.putUserData(PROJECT_FIXES_KEY, null)
        return null
      }
    }

    // The first extension that reports a notification wins.
    @Suppress("RAW_RUN_BLOCKING")
    val notification = runBlockingCancellable {
      (project as ComponentManagerEx).getServiceAsync(EditorProjectNotificationPanelService::class.java).coroutineScope.async {
        // Extension list order sets priority; once one reports, later extensions are not called.
        for (extension in EditorNotificationWarningProvider.EP_NAME.extensionList) {
          val notificationData = extension.computeProjectNotification(project, file)
          if (notificationData != null) {
            return@async notificationData
          }
        }
        return@async null
      }.await()
    }

    // When no provider reports a notification, the file is recorded under the configured state
    // kind.
    if (notification == null) {
      ProjectStatusWidgetCollector.logProjectStateUpdated(file.getFileType(), "project.is.configured")
      file.putUserData(PROJECT_STATE_KIND_KEY, "project.is.configured")
      file.putUserData(PROJECT_FIXES_KEY, null)
      return null
    }

    ProjectStatusWidgetCollector.logProjectStateUpdated(file.getFileType(), notification.kind)
    file.putUserData(PROJECT_STATE_KIND_KEY, notification.kind)

    // Called once per FileEditor, so each editor gets its own panel, and the fix menu is computed
    // against the same file.
    return Function { fileEditor ->
      val panel = EditorProjectNotificationPanel(notification.notificationText, notification.type, fileEditor)
      project.service<EditorProjectNotificationPanelService>().computeAndAddFixMenu(panel, file)
      panel
    }
  }
}
