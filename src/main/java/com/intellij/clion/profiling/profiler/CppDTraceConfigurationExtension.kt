/*
 * Adapts a shared DTrace profiler extension to CLion's C/C++ run configurations. Each call is
 * forwarded to one delegate, and the CidrToolEnvironment is wrapped in a new
 * CppProfilerEnvironmentHost on each call, so the delegate reaches the toolchain's host machine
 * through the profiler's host interface. The class holds no state of its own beyond the delegate.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.clion.DTraceProfilerConfigurationExtension
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionBase
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

class CppDTraceConfigurationExtension :
  CidrRunConfigurationExtensionBase() {
  /**
   * One delegate per extension instance, shared by every call below; it holds whatever DTrace
   * state the profiler keeps between patching a command line and attaching.
   */
  private val myDelegate = DTraceProfilerConfigurationExtension()

  /**
   * No environment is needed here, so the configuration is passed through without wrapping.
   */
  override fun isApplicableFor(configuration: OCRunConfiguration<*, *>) =
    myDelegate.isApplicableFor(configuration)

  /**
   * The host wrapper is built on the fly from the given environment, so the answer depends on that
   * toolchain's host machine and not on any cached environment.
   */
  fun isEnabledFor(applicableConfiguration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                   environment: CidrToolEnvironment, runnerSettings: RunnerSettings?) =
    myDelegate.isEnabledFor(applicableConfiguration, CppProfilerEnvironmentHost(environment), runnerSettings)

  /**
   * The delegate changes cmdLine in place, so this has to run before that command line is used to
   * start the process.
   */
  fun patchCommandLine(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                       runnerSettings: RunnerSettings?,
                       environment: CidrToolEnvironment, cmdLine: GeneralCommandLine, runnerId: String,
                       context: ConfigurationExtensionContext) {
    myDelegate.patchCommandLine(configuration, CppProfilerEnvironmentHost(environment),
                                runnerSettings, cmdLine, runnerId, context)
  }

  /**
   * A new host is made here too, so it is a separate object from the one used when the command
   * line was patched; any link between the two steps has to be kept by the delegate itself.
   */
  fun attachToProcess(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>, handler: ProcessHandler,
                      environment: CidrToolEnvironment, runnerSettings: RunnerSettings?, runnerId: String,
                      context: ConfigurationExtensionContext) {
    myDelegate.attachToProcess(configuration, handler, CppProfilerEnvironmentHost(environment),
                               runnerSettings, runnerId, context)
  }

}
