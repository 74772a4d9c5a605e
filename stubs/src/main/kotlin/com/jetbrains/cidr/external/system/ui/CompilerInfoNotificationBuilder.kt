// Stand-in of the host platform: the notification of what collecting compiler information reported.
package com.jetbrains.cidr.external.system.ui

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache

/**
 * Builds one notification from all messages: an error if any message is an error, else a warning.
 */
class CompilerInfoNotificationBuilder(private val messages: MultiMap<String, CompilerInfoCache.Message>, private val cancelled: Boolean,
                                      private val group: NotificationGroup) {
  fun notify(project: Project) {
    val errors = messages.values().any { it.type == CompilerInfoCache.Message.Type.ERROR }
    val title = "Compiler info collection " + if (cancelled) "was cancelled" else "reported problems"
    group.createNotification(title, messages.values().joinToString("\n") { it.text }, if (errors) NotificationType.ERROR else NotificationType.WARNING)
      .notify(project)
  }
}
