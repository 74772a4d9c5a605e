/*
 * Configures an in-IDE feedback survey for CLion Bazel users and hands it to the platform feedback
 * framework through InIdeFeedbackSurveyConfig overrides. It supplies the eligibility checks, the
 * notification text and the dialog factory. checkIdeIsSuitable accepts any IDE, so only
 * checkExtraConditionSatisfied narrows who qualifies. Neither state-update hook records anything
 * after the notification or the dialog.
 */
package com.intellij.clion.bazel.survey

import com.intellij.clion.bazel.CLionBazelBundle
import com.intellij.ide.plugins.PluginManager
import com.intellij.internal.statistic.collectors.fus.build.BazelProjectDetector
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.InIdeFeedbackSurveyConfig
import com.intellij.platform.feedback.dialog.BlockBasedFeedbackDialog
import com.intellij.platform.feedback.dialog.SystemDataJsonSerializable
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import kotlinx.datetime.LocalDate

class BazelInIdeFeedbackSurveyConfig : InIdeFeedbackSurveyConfig {

  override val surveyId: String = "bazel_in_ide_survey_plugin_users"

  override val lastDayOfFeedbackCollection: LocalDate = LocalDate(2027, 1, 1)

  override val requireIdeEAP: Boolean = false

  override fun createFeedbackDialog(project: Project, forTest: Boolean): BlockBasedFeedbackDialog<out SystemDataJsonSerializable> {
    return BazelInIdeFeedbackSurveyDialog(project, forTest)
  }

  override fun updateStateAfterDialogClosedOk(project: Project) {
    // do nothing
  }

  override fun checkIdeIsSuitable(): Boolean {
    return true
  }

  override fun checkExtraConditionSatisfied(project: Project): Boolean {
    // A missing plugin id and an installed but disabled plugin both give false here.
    val isBazelPluginEnabled = PluginId.findId("com.google.idea.bazel.clwb")?.let {
      PluginManager.getInstance().findEnabledPlugin(
        it
      ) != null
    } ?: false
    // Projects without the plugin still qualify when the detector finds Bazel files in them.
    return isBazelPluginEnabled || BazelProjectDetector.hasBazelFiles(project)
  }

  override fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification {
    return RequestFeedbackNotification(
      "Feedback In IDE",
      CLionBazelBundle.message("feedback.plugin.users.notification.request.title"),
      CLionBazelBundle.message("feedback.plugin.users.notification.request.content")
    )
  }

  override fun updateStateAfterNotificationShowed(project: Project) {
    // do nothing
  }
}
