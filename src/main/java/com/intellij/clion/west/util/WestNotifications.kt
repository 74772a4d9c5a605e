package com.intellij.clion.west.util

import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

/**
 * Shows a balloon of the `West` notification group with [actions].
 */
fun makeWestNotification(project: Project, content: String, type: NotificationType, actions: List<AnAction>): Notification =
  NotificationGroupManager.getInstance().getNotificationGroup("West")
    .createNotification(content, type)
    .addActions(actions)
    .also { it.notify(project) }
