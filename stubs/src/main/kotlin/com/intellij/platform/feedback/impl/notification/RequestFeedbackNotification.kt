// Stand-in of the host platform: the notification that asks for feedback.
package com.intellij.platform.feedback.impl.notification

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType

open class RequestFeedbackNotification(groupId: String, title: String, content: String) :
  Notification(groupId, title, content, NotificationType.INFORMATION)
