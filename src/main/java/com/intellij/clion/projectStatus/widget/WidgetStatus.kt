package com.intellij.clion.projectStatus.widget

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import org.jetbrains.annotations.Nls

enum class Status(val panelStatus: EditorNotificationPanel.Status) { Warning(EditorNotificationPanel.Status.Warning) }

enum class Scope { Project }

/**
 * What the project status widget shows: a status, its scope, a text, and the kind of project state.
 */
interface WidgetStatus {
  val status: Status
  val scope: Scope
  val text: @Nls String
  val kind: String
}

data class DefaultWidgetStatus(override val status: Status, override val scope: Scope, override val text: @Nls String,
                               override val kind: String) : WidgetStatus

interface WidgetStatusProvider {
  suspend fun computeWidgetStatus(project: Project, currentFile: VirtualFile?): WidgetStatus?
}
