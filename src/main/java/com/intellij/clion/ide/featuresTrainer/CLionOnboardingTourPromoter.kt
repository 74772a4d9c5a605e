/*
 * Promotes the onboarding lesson on the welcome screen, giving the base promoter two fixed
 * strings, a lesson name that includes the product name, and a promo image.
 */
package com.intellij.clion.ide.featuresTrainer

import com.intellij.clion.featuresTrainer.CLionLessonsBundle
import com.intellij.openapi.util.IconLoader
import javax.swing.Icon
import training.dsl.LessonUtil
import training.ui.welcomeScreen.OnboardingLessonPromoter

class CLionOnboardingTourPromoter : OnboardingLessonPromoter(
  "clion.onboarding",
  "ObjectiveC",
  CLionLessonsBundle.message("clion.onboarding.lesson.name", LessonUtil.productName)
) {
  override fun getPromoImage(): Icon {
    // The image path is resolved through this class's own class loader.
    return IconLoader.getIcon("img/clion-onboarding.png", CLionOnboardingTourPromoter::class.java.classLoader)
  }

  override fun getPriorityLevel(): Int {
    // Priority is whatever the base promoter computes.
    return super.getPriorityLevel()
  }
}
