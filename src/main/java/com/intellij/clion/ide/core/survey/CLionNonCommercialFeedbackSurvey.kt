/*
 * Registers a feedback survey whose behaviour comes entirely from
 * CLionNonCommercialFeedbackSurveyConfig, wrapped in an external survey type.
 */
package com.intellij.clion.ide.core.survey

import com.intellij.platform.feedback.ExternalFeedbackSurveyType
import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.feedback.FeedbackSurveyType

internal class CLionNonCommercialFeedbackSurvey : FeedbackSurvey() {
  override val feedbackSurveyType: FeedbackSurveyType<*> =
    ExternalFeedbackSurveyType(CLionNonCommercialFeedbackSurveyConfig())
}
