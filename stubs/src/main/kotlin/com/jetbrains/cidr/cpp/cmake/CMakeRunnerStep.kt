// Stand-in of the host platform: a step of the CMake generation, registered as `com.jetbrains.cidr.cpp.cmake.runnerStep`;
// the workspace applies each one to the generation parameters of every reload.
package com.jetbrains.cidr.cpp.cmake

import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.nio.file.Path

interface CMakeRunnerStep {
  fun beforeGeneration(project: Project, parameters: Parameters)

  fun modifyParameters(project: Project, parameters: Parameters): Parameters

  /** What a generation runs with: cmake reads [projectDir] and writes [outputDir], with the [parameters] arguments. */
  class Parameters(
    val environment: CPPEnvironment,
    val projectDir: Path,
    val outputDir: Path,
    val parameters: List<String>,
    val isPassSystemEnvironment: Boolean,
    val additionalEnvironment: Map<String, String>,
    val listener: ProcessListener?,
    val isUseSBSyntax: Boolean,
  ) {
    fun withParameters(parameters: List<String>): Parameters =
      Parameters(environment, projectDir, outputDir, parameters, isPassSystemEnvironment, additionalEnvironment, listener, isUseSBSyntax)
  }
}
