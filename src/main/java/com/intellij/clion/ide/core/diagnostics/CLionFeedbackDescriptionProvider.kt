/*
 * Adds the current C++ engine description to feedback reports, ignoring the project argument.
 */
package com.intellij.clion.ide.core.diagnostics

import com.intellij.ide.FeedbackDescriptionProvider
import com.intellij.openapi.project.Project

class CLionFeedbackDescriptionProvider : FeedbackDescriptionProvider {
    override suspend fun getDescription(project: Project?): String = getCurrentEngineDescription()
}
