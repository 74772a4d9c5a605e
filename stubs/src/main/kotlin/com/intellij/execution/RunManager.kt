// Stand-in of the host platform: a project's run configurations. The stand-in keeps none, so none is selected.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

/** A configuration of [project] as the run manager keeps it, under its [name]. */
class RunnerAndConfigurationSettings(val configuration: RunConfiguration, val name: String, val project: Project)

class RunManager private constructor() {
  val selectedConfiguration: RunnerAndConfigurationSettings? get() = null

  companion object {
    fun getInstance(project: Project): RunManager = RunManager()
  }
}
