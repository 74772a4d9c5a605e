/*
 * Runs the onboarding step extension and checks by regular expression that the run widget
 * animation JSON loaded with some byte count, whatever its size.
 */
package com.intellij.clion.newUiOnboarding

import com.intellij.idea.runHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RunWidgetStepTest {
  @Test
  fun `the run widget animation loads through the step's class loader`() {
    val lines = runHost("ext", "newUiOnboarding.step")
    assertTrue(lines.any { it.matches(Regex("""\[onboarding] CLionRunWidgetStep newUiOnboarding/RunWidgetAnimation\.json: \d+ bytes""")) }, lines.toString())
  }
}
