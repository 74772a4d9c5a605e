/*
 * Adds environment variables for West that loadPythonEnvironment builds from the toolchain
 * environment and the home path of the project's Python SDK.
 */
package com.intellij.clion.west.python

import com.intellij.clion.west.settings.WestEnvironmentContributor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.util.ThreeState
import com.jetbrains.cidr.cpp.cmake.python.CMakePythonSdkService
import com.jetbrains.cidr.cpp.cmake.python.CMakePythonSettingsService
import com.jetbrains.cidr.cpp.cmake.python.loadPythonEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

class WestPythonEnvironmentContributor : WestEnvironmentContributor {
    override fun collectAdditionalEnvironment(project: Project, cppEnvironment: CPPEnvironment): Map<String, String> {
        val settings = CMakePythonSettingsService.getInstance(project)
        // Only an explicit NO skips the lookup; YES and UNSURE both go on to look up the SDK.
        if (settings.pythonState == ThreeState.NO) return emptyMap()
        // runBlockingCancellable lets this synchronous override call the suspending SDK service,
        // blocking the caller until the lookup finishes or is cancelled.
        val pythonHomePath = runBlockingCancellable {
            val service = CMakePythonSdkService.getInstanceAsync(project)
            service.getPythonSdk()?.homePath
        } ?: return emptyMap()
        return loadPythonEnvironment(cppEnvironment, pythonHomePath)
    }
}
