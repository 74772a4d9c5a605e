// Stand-in of the host platform: a promoter of an onboarding lesson, registered under `training.ift.lessonPromoter`.
package training.ui.welcomeScreen

import javax.swing.Icon

abstract class OnboardingLessonPromoter(val lessonId: String, val languageId: String, val lessonName: String) {
  abstract fun getPromoImage(): Icon

  open fun getPriorityLevel(): Int = 0
}
