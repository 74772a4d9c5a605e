/*
 * Starts the host without commands, then inspects its application services: the survey state
 * exists with zero counts yet refuses to show the survey, and the activity listener service was
 * never created.
 */
package com.intellij.clion.ide.survey

import com.intellij.idea.PluginHost
import com.intellij.idea.runHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeveloperExperienceSurveyTest {
  @Test
  fun `past its last day the survey is not shown even with zero counts`() {
    val lines = runHost()
    assertTrue(lines.none { it.startsWith("[notification] clion.survey.notifications") }, lines.toString())
    val application = PluginHost.current.application
    // `!!` throws and fails the test if the state service was not created.
    val state = application.getServiceIfCreated(CLionDeveloperExperienceSurveyStateService::class.java)!!
    assertEquals(CLionDeveloperExperienceSurveyState(0, 0), state.getState())
    assertFalse(state.shouldShowSurvey())
    assertNull(application.getServiceIfCreated(CLionDeveloperExperienceSurveyActivityListener::class.java))
  }
}
