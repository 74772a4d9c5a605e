package com.intellij.clion.projectStatus.notifications

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.ui.EditorNotificationPanel

/**
 * The banner's text and type, and the kind of project state it reports.
 */
data class ProjectNotification(val notificationText: String, val type: EditorNotificationPanel.Status, val kind: String)

class EditorProjectNotificationPanel(text: String, type: EditorNotificationPanel.Status, fileEditor: FileEditor) :
  EditorNotificationPanel(fileEditor, type) {
  init {
    this.text = text
  }
}
