// Stand-in of the host platform: notifications. notify() prints `[notification] group | title | content | actions`
// and keeps the notification, so a later command can run one of its actions.
package com.intellij.notification

import com.intellij.idea.PluginHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.ide.BrowserUtil
import javax.swing.event.HyperlinkEvent

enum class NotificationType { INFORMATION, WARNING, ERROR }

/**
 * This stub does not keep type, while the platform's Notification keeps it and returns it from
 * getType.
 */
open class Notification(val groupId: String, var title: String, var content: String, type: NotificationType) {
  constructor(groupId: String, content: String, type: NotificationType) : this(groupId, "", content, type)

  val actions: MutableList<AnAction> = mutableListOf()

  /**
   * This stub ignores the listener, while the platform stores it and calls it when a link in the
   * content is clicked.
   */
  fun setListener(listener: NotificationListener): Notification = this

  /** The host shows the notification in [balloon]; without a display there is none. */
  open fun setBalloon(balloon: Balloon) {}

  fun addAction(action: AnAction): Notification = also { actions += action }

  fun addActions(actions: Collection<AnAction>): Notification = also { this.actions += actions }

  open fun notify(project: Project?) {
    PluginHost.current.notify(this, project)
  }

  /**
   * Expiring does nothing here, while the platform marks the notification expired and hides its
   * balloon.
   */
  open fun expire() {}
}

interface NotificationListener {
  /** Opens an activated link in the browser and, when asked, expires the notification. */
  open class UrlOpeningListener(private val expireNotification: Boolean) : NotificationListener {
    open fun hyperlinkActivated(notification: Notification, event: HyperlinkEvent) {
      BrowserUtil.browse(event.url?.toExternalForm() ?: event.description, null)
      if (expireNotification) notification.expire()
    }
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
