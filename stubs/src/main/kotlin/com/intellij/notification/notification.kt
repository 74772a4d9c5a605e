// Stand-in of the host platform: notifications. notify() prints `[notification] group | title | content | actions`
// and keeps the notification, so a later command can run one of its actions.
package com.intellij.notification

import com.intellij.idea.PluginHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR, IDE_UPDATE }

open class Notification(val groupId: String, var title: String, var content: String, val type: NotificationType) {
  constructor(groupId: String, content: String, type: NotificationType) : this(groupId, "", content, type)

  val actions: MutableList<AnAction> = mutableListOf()

  var isExpired: Boolean = false
    private set

  fun addAction(action: AnAction): Notification = also { actions += action }

  fun addActions(actions: Collection<AnAction>): Notification = also { this.actions += actions }

  open fun notify(project: Project?) {
    PluginHost.current.notify(this, project)
  }

  open fun expire() {
    isExpired = true
  }
}

abstract class NotificationAction(text: String?) : AnAction(text) {
  final override fun actionPerformed(e: AnActionEvent) {
    actionPerformed(e, e.getData(NOTIFICATION_KEY) ?: error("no notification in the event"))
  }

  abstract fun actionPerformed(e: AnActionEvent, notification: Notification)

  companion object {
    val NOTIFICATION_KEY = com.intellij.openapi.actionSystem.DataKey.create<Notification>("Notification")

    @JvmStatic
    fun createSimple(text: String, action: Runnable): NotificationAction = object : NotificationAction(text) {
      override fun actionPerformed(e: AnActionEvent, notification: Notification) = action.run()
    }

    @JvmStatic
    fun createSimpleExpiring(text: String, action: Runnable): NotificationAction = object : NotificationAction(text) {
      override fun actionPerformed(e: AnActionEvent, notification: Notification) {
        notification.expire()
        action.run()
      }
    }
  }
}

class NotificationGroup internal constructor(val displayId: String) {
  fun createNotification(title: String, content: String, type: NotificationType): Notification =
    Notification(displayId, title, content, type)

  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, content, type)
}

class NotificationGroupManager private constructor() {
  fun getNotificationGroup(groupId: String): NotificationGroup = NotificationGroup(groupId)

  companion object {
    @JvmStatic
    fun getInstance(): NotificationGroupManager = NotificationGroupManager()
  }
}

interface Notifications {
  object Bus {
    @JvmStatic
    fun notify(notification: Notification, project: Project?): Unit = notification.notify(project)
  }
}
