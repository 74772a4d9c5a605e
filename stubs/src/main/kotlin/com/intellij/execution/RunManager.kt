// Stand-in of the host platform: a project's run configurations. The stand-in keeps none, so none is selected.
package com.intellij.execution

import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.project.Project

class RunnerAndConfigurationSettings(val configuration: RunProfile)

class RunManager private constructor() {
  val selectedConfiguration: RunnerAndConfigurationSettings? get() = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunManager = RunManager()
  }
}
