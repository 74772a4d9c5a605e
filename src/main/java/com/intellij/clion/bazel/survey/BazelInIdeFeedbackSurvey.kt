package com.intellij.clion.bazel.survey

import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.feedback.FeedbackSurveyType
import com.intellij.platform.feedback.InIdeFeedbackSurveyType

/**
 * Registers the config below with the platform as an in-IDE feedback survey.
 */
internal class BazelInIdeFeedbackSurvey : FeedbackSurvey() {
  override val feedbackSurveyType: FeedbackSurveyType<*> =
    InIdeFeedbackSurveyType(BazelInIdeFeedbackSurveyConfig())
}
