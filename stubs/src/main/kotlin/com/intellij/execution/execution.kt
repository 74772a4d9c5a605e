// Stand-in of the host platform: running what a run configuration describes, and the events of each run.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.messages.Topic
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget

interface ExecutionListener {
  fun processNotStarted(executorId: String, env: ExecutionEnvironment, cause: Throwable?) {}

  fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {}

  fun processTerminated(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) {}
}

/** Starts runs; a project service (see ExecutionManagerImpl). */
abstract class ExecutionManager {
  /** Starts the run of [env] (in the background) and tells EXECUTION_TOPIC how it goes. */
  abstract fun restartRunProfile(env: ExecutionEnvironment)

  companion object {
    @JvmField
    val EXECUTION_TOPIC: Topic<ExecutionListener> = Topic("execution", ExecutionListener::class.java)
  }
}

/** Where a configuration runs. */
abstract class ExecutionTarget

/** The targets of configurations: a CMake application runs on the selected build profile. */
class ExecutionTargetManager(private val project: Project) {
  fun findTarget(configuration: RunConfiguration): ExecutionTarget? =
    if (configuration is CMakeAppRunConfiguration) CMakeAppRunConfiguration.getSelectedBuildProfile(project) else null

  fun doCanRun(configuration: RunConfiguration, target: ExecutionTarget): Boolean =
    configuration is CMakeAppRunConfiguration && configuration.targetName != null && target is CMakeBuildProfileExecutionTarget
}

abstract class Location<T : PsiElement> {
  abstract val psiElement: T
}

class PsiLocation<T : PsiElement>(override val psiElement: T) : Location<T>()
