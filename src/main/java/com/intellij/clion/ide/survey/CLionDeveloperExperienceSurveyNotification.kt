/*
 * Defines the survey balloon notification and reports user interaction with it to the survey state
 * service. Clicking a link in the text opens it and then increases the opening count. Closing the
 * balloon increases the closing count and clears the isShown flag shared with the activity
 * listener. That lets a later period of inactivity offer the survey again.
 */
package com.intellij.clion.ide.survey

import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent

import java.util.concurrent.atomic.AtomicBoolean

import javax.swing.event.HyperlinkEvent

class CLionDeveloperExperienceSurveyNotification(val isShown: AtomicBoolean) : Notification(
  "clion.survey.notifications",
  CLionSurveyBundle.message("message.clion.developer.experience.survey.title"),
  CLionSurveyBundle.message("message.clion.developer.experience.survey.text"),
  NotificationType.INFORMATION,
) {

  init {
    val surveyService = CLionDeveloperExperienceSurveyStateService.getInstance()

    setListener(object : NotificationListener.UrlOpeningListener(true) {
      override fun hyperlinkActivated(notification: Notification, event: HyperlinkEvent) {
        // The parent opens the clicked URL first; only afterwards is the opening counted.
        super.hyperlinkActivated(notification, event)

        surveyService.increaseCountOfOpeningSurvey()
      }
    })
  }

  /**
   * The close listener is attached here, when a balloon is assigned, so closings are counted only
   * for a notification actually shown as a balloon.
   */
  override fun setBalloon(balloon: Balloon) {
    super.setBalloon(balloon)

    val surveyService = CLionDeveloperExperienceSurveyStateService.getInstance()

    balloon.addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) {
        surveyService.increaseCountOfClosingSurvey()
        // Clearing the shared flag lets onUserInactive show the survey again if the state service
        // still allows it.
        isShown.set(false)
      }
    })
  }
}
