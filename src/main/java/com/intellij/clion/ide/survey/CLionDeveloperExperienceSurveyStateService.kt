/*
 * Tracks, for the whole application, how often the survey link was opened and its notification
 * closed, and decides whether to offer the survey again. The platform saves and restores the
 * counters through getState and loadState. The increase methods change the current state object in
 * place. shouldShowSurvey combines a fixed date cutoff with two count limits.
 */
package com.intellij.clion.ide.survey

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import org.jetbrains.annotations.TestOnly

private val LOG = Logger.getInstance(CLionDeveloperExperienceSurveyStateService::class.java)

@Service(Service.Level.APP)
@State(name = "CLionDeveloperExperienceSurveyState", storages = [Storage(value = "clionDeveloperExperienceSurveyState.xml")])
class CLionDeveloperExperienceSurveyStateService : PersistentStateComponent<CLionDeveloperExperienceSurveyState> {
  // Replaced as a whole by loadState and reset; the increase methods change whichever instance is
  // current.
  private var state: CLionDeveloperExperienceSurveyState = CLionDeveloperExperienceSurveyState()

  override fun getState(): CLionDeveloperExperienceSurveyState = state

  override fun loadState(state: CLionDeveloperExperienceSurveyState) {
    this.state = state
  }

  fun increaseCountOfOpeningSurvey() {
    LOG.info("Increase count of opening link CLion Developer Experience Survey")

    state.countOfOpeningSurvey++
  }

  fun increaseCountOfClosingSurvey() {
    LOG.info("Increase count of closing CLion Developer Experience Survey notification")

    state.countOfClosingSurvey++
  }

  // True only while today is before the cutoff, the link was never opened, and the notification
  // was closed fewer than two times; for example, one close still shows it, and a second close
  // hides it.
  fun shouldShowSurvey(): Boolean {
    return checkIsFeedbackCollectionDeadlineNotPast() &&
           state.countOfOpeningSurvey < SURVEY_OPENING_COUNT_ENOUGH_TO_NOT_SHOW_AGAIN &&
           state.countOfClosingSurvey < SURVEY_CLOSING_COUNT_ENOUGH_TO_NOT_SHOW_AGAIN
  }

  @TestOnly
  fun reset() {
    state = CLionDeveloperExperienceSurveyState()
  }

  companion object {
    fun getInstance(): CLionDeveloperExperienceSurveyStateService = service<CLionDeveloperExperienceSurveyStateService>()

    const val SURVEY_OPENING_COUNT_ENOUGH_TO_NOT_SHOW_AGAIN: Int = 1

    const val SURVEY_CLOSING_COUNT_ENOUGH_TO_NOT_SHOW_AGAIN: Int = 2

    private val FINAL_DATE: LocalDate = LocalDate(2025, 11, 1)

    private fun checkIsFeedbackCollectionDeadlineNotPast(): Boolean {
      // Compares calendar dates in the system's default time zone, so on the cutoff day itself the
      // deadline already counts as past.
      return Clock.System.todayIn(TimeZone.currentSystemDefault()) < FINAL_DATE
    }
  }
}
