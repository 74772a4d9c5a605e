/*
 * Returns the same engine description for feedback reports after switching to the EDT dispatcher.
 * The project argument is ignored, and the result is never null.
 */
package com.intellij.clion.radler.frontend.split.diagnostics

import com.intellij.ide.FeedbackDescriptionProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CppFrontendFeedbackDescriptionProvider : FeedbackDescriptionProvider {
  override suspend fun getDescription(project: Project?): String? = withContext(Dispatchers.EDT) {
    currentRemoteEngineDescription
  }
}
