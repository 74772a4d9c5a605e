// Stand-in of the host platform: Python in CMake projects. The Python state (`python.state.<project path>` in the
// options file: YES, NO or unset) and the project's Python SDK (the one bound to its module) are kept across runs.
package com.jetbrains.cidr.cpp.cmake.python

import com.intellij.idea.PluginHost
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.util.ThreeState
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.File

/** Gives the comment that the CMake Python settings page shows (`com.jetbrains.cidr.cpp.cmake.pythonConfigurableCustomizer`). */
interface CMakePythonConfigurableCustomizer {
  fun getPythonIntegrationComment(project: Project): String?
}

class CMakePythonSettingsService(private val project: Project) {
  private val key = "python.state.${project.basePath}"

  val pythonState: ThreeState get() = PluginHost.current.options[key]?.let(ThreeState::valueOf) ?: ThreeState.UNSURE

  fun setPythonState(state: ThreeState) {
    PluginHost.current.options[key] = state.name
    PluginHost.show("python", "state: $state")
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakePythonSettingsService = project.getService(CMakePythonSettingsService::class.java)

    suspend fun getInstanceAsync(project: Project): CMakePythonSettingsService = project.serviceAsync()
  }
}

class CMakePythonSdkService(private val project: Project) {
  fun getPythonSdk(): Sdk? = ProjectUtil.getModules(project).firstNotNullOfOrNull { it.pythonSdk }

  companion object {
    suspend fun getInstanceAsync(project: Project): CMakePythonSdkService = project.serviceAsync()
  }
}

/** The variables a process needs to run in the virtual environment of the interpreter at [sdkHome]. */
fun loadPythonEnvironment(environment: CPPEnvironment, sdkHome: String): Map<String, String> {
  val bin = File(sdkHome).parentFile
  val venv = bin.parentFile
  if (!File(venv, "pyvenv.cfg").isFile) return emptyMap()
  return mapOf("VIRTUAL_ENV" to venv.path, "PATH" to bin.path + File.pathSeparator + System.getenv("PATH").orEmpty())
}
