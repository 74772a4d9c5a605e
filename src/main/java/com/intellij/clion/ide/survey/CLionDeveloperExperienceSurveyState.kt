/*
 * Holds the two persisted survey counters, both starting at zero.
 */
package com.intellij.clion.ide.survey

import kotlinx.serialization.Serializable

@Serializable
data class CLionDeveloperExperienceSurveyState(
  var countOfOpeningSurvey: Int = 0,
  var countOfClosingSurvey: Int = 0,
)
