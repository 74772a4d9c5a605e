// Stand-in of the host platform: one run of a configuration, with the executor and the target it runs with.
package com.intellij.execution.runners

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.Executor
import com.intellij.openapi.project.Project

class ExecutionEnvironment internal constructor(val executor: Executor, val settings: RunnerAndConfigurationSettings, val executionTarget: ExecutionTarget?) {
  val project: Project get() = settings.project

  val runProfile: RunConfiguration get() = settings.configuration

  override fun toString(): String = "${settings.name} (${executor.id})"
}

class ExecutionEnvironmentBuilder private constructor(private val executor: Executor, private val settings: RunnerAndConfigurationSettings) {
  private var target: ExecutionTarget? = null

  /**
   * A null clears the target here, and null is also the default. The platform's builder ignores
   * null and starts from a default target.
   */
  fun target(target: ExecutionTarget?): ExecutionEnvironmentBuilder = apply { this.target = target }

  fun build(): ExecutionEnvironment = ExecutionEnvironment(executor, settings, target)

  companion object {
    fun create(executor: Executor, settings: RunnerAndConfigurationSettings): ExecutionEnvironmentBuilder = ExecutionEnvironmentBuilder(executor, settings)
  }
}
