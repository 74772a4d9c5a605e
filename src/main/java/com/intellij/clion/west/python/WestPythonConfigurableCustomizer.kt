/*
 * Supplies the CMake Python settings comment for initialized West projects only; for any other
 * project it returns null, so no West comment appears.
 */
package com.intellij.clion.west.python

import com.intellij.clion.west.isInitializedWestProject
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.python.CMakePythonConfigurableCustomizer

class WestPythonConfigurableCustomizer : CMakePythonConfigurableCustomizer {
    override fun getPythonIntegrationComment(project: Project) = if (project.isInitializedWestProject()) {
        WestPythonBundle.message("settings.configurable.comment.python.settings")
    } else null
}
