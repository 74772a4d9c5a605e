/*
 * Checks a West executable in the environment of the currently chosen toolchain. check returns
 * either the trimmed version output or a message. The init listener calls recheck on every
 * toolchain change, so the result follows the toolchain.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestRunner
import com.intellij.execution.ExecutionException
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.clion.util.ui.externaltool.ExternalToolConfigurable

/**
 * The `west` executable field: the executable is checked with `west --version` in the environment
 * of the chosen toolchain.
 */
class WestExternalToolConfigurable(
  project: Project,
  private val name: String,
  private val toolchainProperty: AtomicProperty<CPPToolchains.Toolchain?>,
  executableProperty: ObservableMutableProperty<String>,
) : ExternalToolConfigurable(project, executableProperty) {
  override val context: Any? get() = toolchainProperty.get()

  init {
    toolchainProperty.afterChange { recheck() }
  }

  override suspend fun check(executable: String): String {
    // Without a toolchain no process is started, and the message is returned in place of a
    // version.
    val toolchain = toolchainProperty.get() ?: return CLionWestBundle.message("settings.west.no.toolchain")
    return try {
      val output = WestRunner.runWestVersion(project, CPPEnvironment(toolchain), executable)
      // A non-zero exit, for example 2, yields the failed-version message with the tool name and 2
      // instead of any output.
      if (output.exitCode == 0) output.stdout.trim()
      else CLionWestBundle.message("settings.west.version.failed", name, output.exitCode)
    }
    catch (e: ExecutionException) {
      // Only a launch failure is turned into a message; other exceptions leave check.
      CLionWestBundle.message("west.executable.failed.to.launch", executable, e.message.orEmpty())
    }
  }
}
