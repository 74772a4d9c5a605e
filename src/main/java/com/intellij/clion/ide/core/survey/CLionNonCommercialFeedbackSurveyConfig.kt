/*
 * Configures an external feedback survey for the platform feedback framework: which users qualify,
 * the notification that invites them, and the page the respond action opens. The class keeps no
 * state; each value is rebuilt or read on request.
 */
package com.intellij.clion.ide.core.survey

import com.intellij.clion.ide.core.CLionIDECoreBundle
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.ExternalFeedbackSurveyConfig
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import com.intellij.ui.LicensingFacade

import kotlinx.datetime.LocalDate

internal class CLionNonCommercialFeedbackSurveyConfig : ExternalFeedbackSurveyConfig {
  override val surveyId = "CPP-46872.clion"
  override val lastDayOfFeedbackCollection = LocalDate(2026, 12, 31)
  override val requireIdeEAP = false

  /**
   * Every IDE build qualifies, so eligibility rests on the license check below.
   */
  override fun checkIdeIsSuitable(): Boolean = true

  /**
   * Returns true only when the license metadata has more than 10 characters and the one at index
   * 10 is 'F'. A missing facade or metadata counts as length 0 and gives false. For example, an
   * 11-character string ending in 'F' passes, but a 10-character one does not.
   */
  override fun checkExtraConditionSatisfied(project: Project): Boolean {
    val licensing = LicensingFacade.getInstance()
    val licensePlanCode = licensing?.metadata
    // The !! cannot fail here, since && evaluates it only after the length check.
    return (licensePlanCode?.length ?: 0) > 10 && licensePlanCode!![10] == 'F'
  }

  override fun updateStateAfterNotificationShowed(project: Project) {

  }

  override fun updateStateAfterRespondActionInvoked(project: Project) {

  }

  override fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification =
    RequestFeedbackNotification(
      "Feedback Survey",
      CLionIDECoreBundle.message("notifications.feedback-survey.title"),
      CLionIDECoreBundle.message("notifications.feedback-survey.content")
    )

  override fun getUrlToSurvey(project: Project): String = "https://surveys.jetbrains.com/s3/cl-ide-users-survey"

  override val respondNotificationActionLabel: String
    get() = CLionIDECoreBundle.message("notifications.feedback-survey.respond-action-label")
}
