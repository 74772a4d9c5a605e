// Stand-in of the host platform: feedback surveys. The host offers a registered survey when today is not past its
// last day, the EAP rule holds (this host is a release build) and the config's own checks hold; it then shows the
// survey's notification, whose action answers it (in a dialog, or on a web page that the browser opens).
package com.intellij.platform.feedback

import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.dialog.BlockBasedFeedbackDialog
import com.intellij.platform.feedback.dialog.SystemDataJsonSerializable
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn

/** A survey registered under `com.intellij.feedbackSurvey`. */
abstract class FeedbackSurvey {
  abstract val feedbackSurveyType: FeedbackSurveyType<*>
}

/** What every survey config tells the host: when and to whom the survey is offered, and its notification. */
interface FeedbackSurveyConfig {
  val surveyId: String
  val lastDayOfFeedbackCollection: LocalDate
  val requireIdeEAP: Boolean

  fun checkIdeIsSuitable(): Boolean

  fun checkExtraConditionSatisfied(project: Project): Boolean

  fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification

  fun updateStateAfterNotificationShowed(project: Project)
}

/** A survey answered in the IDE, in the config's dialog. */
interface InIdeFeedbackSurveyConfig : FeedbackSurveyConfig {
  fun createFeedbackDialog(project: Project, forTest: Boolean): BlockBasedFeedbackDialog<out SystemDataJsonSerializable>

  fun updateStateAfterDialogClosedOk(project: Project)
}

/** A survey answered on a web page that the notification's action opens. */
interface ExternalFeedbackSurveyConfig : FeedbackSurveyConfig {
  val respondNotificationActionLabel: String

  fun getUrlToSurvey(project: Project): String

  fun updateStateAfterRespondActionInvoked(project: Project)
}

abstract class FeedbackSurveyType<T : FeedbackSurveyConfig>(val config: T) {
  /** The label of the notification's action. */
  protected abstract val respondLabel: String

  /** What answering the notification does. */
  protected abstract fun respond(project: Project, forTest: Boolean)

  /** Why the survey is not offered in [project] today, or null when it is. */
  fun whyNotOffered(project: Project): String? = when {
    Clock.System.todayIn(TimeZone.currentSystemDefault()) > config.lastDayOfFeedbackCollection ->
      "its last day ${config.lastDayOfFeedbackCollection} has passed"
    config.requireIdeEAP -> "it needs an EAP build"
    !config.checkIdeIsSuitable() -> "the IDE is not suitable"
    !config.checkExtraConditionSatisfied(project) -> "its condition does not hold for this project"
    else -> null
  }

  /** Shows the survey's notification; its action answers the survey. */
  fun showNotification(project: Project, forTest: Boolean): Notification =
    config.createNotification(project, forTest).also {
      it.addAction(NotificationAction.createSimpleExpiring(respondLabel) { respond(project, forTest) })
      it.notify(project)
      config.updateStateAfterNotificationShowed(project)
    }
}

class InIdeFeedbackSurveyType<T : InIdeFeedbackSurveyConfig>(config: T) : FeedbackSurveyType<T>(config) {
  override val respondLabel: String = "Respond"

  override fun respond(project: Project, forTest: Boolean) {
    if (config.createFeedbackDialog(project, forTest).showAndGet()) config.updateStateAfterDialogClosedOk(project)
  }
}

class ExternalFeedbackSurveyType<T : ExternalFeedbackSurveyConfig>(config: T) : FeedbackSurveyType<T>(config) {
  override val respondLabel: String get() = config.respondNotificationActionLabel

  override fun respond(project: Project, forTest: Boolean) {
    BrowserUtil.browse(config.getUrlToSurvey(project), project)
    config.updateStateAfterRespondActionInvoked(project)
  }
}
