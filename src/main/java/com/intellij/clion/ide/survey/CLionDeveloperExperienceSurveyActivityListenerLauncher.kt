/*
 * On project open, the application service is requested only while the survey is still wanted,
 * which is enough for its constructor to start the inactivity waiter.
 */
package com.intellij.clion.ide.survey

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class CLionDeveloperExperienceSurveyActivityListenerLauncher : ProjectActivity {
  override suspend fun execute(project: Project) {
    if (CLionDeveloperExperienceSurveyStateService.getInstance().shouldShowSurvey()) {
      CLionDeveloperExperienceSurveyActivityListener.getInstance()
    }
  }
}
