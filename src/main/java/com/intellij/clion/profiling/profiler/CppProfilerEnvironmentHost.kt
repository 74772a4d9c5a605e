/*
 * Carries out the profiler's host-machine interface for one CidrToolEnvironment. Path, temp
 * directory, process list, signal and process-creation requests are all forwarded to the
 * environment's host machine, so the same profiler code works on local, remote and WSL toolchains.
 * The project argument is accepted to satisfy the interface, but no method here reads it.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.cidr.profiling.memory.MemoryProfileUtil
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.profiler.clion.ProfilerEnvironmentHost
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.WSL
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.nio.file.Path

class CppProfilerEnvironmentHost(private val environment: CidrToolEnvironment) : ProfilerEnvironmentHost {

  /**
   * Whether file paths may be checked for existence is decided by the memory-profiling utility for
   * this host machine, not by the project.
   */
  override fun shouldCheckFilePathExist(project: Project): Boolean {
    return MemoryProfileUtil.checkPathExistAllowed(environment.hostMachine)
  }

  override fun getPath(path: String, project: Project): Path {
    return environment.hostMachine.getPath(path)
  }

  /**
   * The conversion to the environment's path form is left to the environment, and a null path is
   * passed on to it unchanged.
   */
  override fun getEnvPath(path: String?, project: Project): String {
    return environment.toEnvPath(path)
  }

  override fun getTempDirectory(project: Project): Path {
    return environment.hostMachine.tempDirectory
  }

  override fun isRemote(project: Project): Boolean {
    return environment.hostMachine.isRemote
  }

  override fun isWSL(project: Project): Boolean {
    return environment is CPPEnvironment && environment.toolSet.isWSL
  }

  /**
   * This returns -1 when the toolchain is not WSL, when its tool set is not the WSL type, or when
   * the distribution or its version is null; otherwise the distribution's version is returned.
   */
  override fun getWSLVersion(project: Project): Int {
    if (!isWSL(project)) {
      return -1
    }
    val wsl = (environment as CPPEnvironment).toolSet as? WSL ?: return -1
    return wsl.wslDistribution?.version ?: -1
  }

  override fun createProcessHandler(
    commandLine: GeneralCommandLine,
    project: Project,
    colored: Boolean?,
    usePty: Boolean?,
    captureProcessOutput: Boolean?,
    splitLines: Boolean?,
    withElevated: Boolean?,
  ): BaseProcessHandler<*> {
    // Only the flags that are non-null are applied to the builder, so a null keeps the builder's
    // default. For example, colored=true with every other flag null calls only
    // withColoredOutput(true) before build.
    return environment.hostMachine.createProcessBuilder().apply {
      colored?.let { withColoredOutput(it) }
      usePty?.let { withPty(it) }
      captureProcessOutput?.let { withCapturedOutput(it) }
      splitLines?.let { withSplitToLines(it) }
      withElevated?.let { withElevated(it) }
    }.build(commandLine)
  }

  /**
   * The project is ignored; the timeout and indicator go straight to the CIDR process runner,
   * which runs the handler and returns its collected output.
   */
  override fun runProcess(handler: ProcessHandler, indicator: ProgressIndicator, timeout: Int, project: Project): ProcessOutput {
    return CidrRunProcessUtil.runProcess(handler, indicator, timeout)
  }

  override fun getProcessList(project: Project): List<ProcessInfo> {
    return environment.hostMachine.processList
  }

  override fun sendSignal(pid: Int, signalName: String, project: Project): Int {
    return environment.hostMachine.sendSignal(pid, signalName)
  }
}
