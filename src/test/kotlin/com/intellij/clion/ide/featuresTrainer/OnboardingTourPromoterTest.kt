/*
 * Runs the lesson promoter extension and checks one line joining lesson id, language,
 * product-based title and loaded image size.
 */
package com.intellij.clion.ide.featuresTrainer

import com.intellij.idea.runHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OnboardingTourPromoterTest {
  @Test
  fun `the promoter names the lesson after the product and loads its image`() {
    val lines = runHost("ext", "ift.lessonPromoter")
    assertTrue("[promoter] clion.onboarding (ObjectiveC): C/C++ IDE Onboarding Tour, image 1x1" in lines, lines.toString())
  }
}
