// Stand-in of the host platform: the `survey` command, which offers a registered feedback survey as the host does.
package com.intellij.idea

import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.FeedbackSurvey
import javax.swing.SwingUtilities

/**
 * `survey <survey-id> [answer-id=value ...]`: tells whether the survey is offered and why not; when it is, shows its
 * notification and answers it, filling the survey's dialog with the given answers.
 */
fun PluginHost.runSurvey(project: Project, surveyId: String, answers: List<String>) {
  val type = extensions("com.intellij.feedbackSurvey", FeedbackSurvey::class.java).map { it.feedbackSurveyType }
               .firstOrNull { it.config.surveyId == surveyId } ?: error("unknown survey: $surveyId")
  val reason = type.whyNotOffered(project)
  PluginHost.show("survey", "$surveyId: ${reason?.let { "not offered, $it" } ?: "offered"}")
  if (reason != null) return
  dialogInput += answers.associate { it.substringBefore('=') to it.substringAfter('=') }
  val notification = type.showNotification(project, false)
  val respond = notification.actions.first()
  val event = AnActionEvent(dataContext(project, null, NotificationAction.NOTIFICATION_KEY to notification),
                            respond.templatePresentation.copy(), "Notification", project.childScope())
  SwingUtilities.invokeAndWait { respond.actionPerformed(event) }
}
