/*
 * Adapts the shared perf profiler extension to CLion's C/C++ run configurations, in the same way
 * as the DTrace variant. Every method forwards to one delegate and wraps the CidrToolEnvironment
 * in a new CppProfilerEnvironmentHost per call, so perf runs against the toolchain's host machine,
 * which may be local, remote or WSL.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.clion.perf.PerfProfilerConfigurationExtension
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionBase
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

class CppPerfConfigurationExtension : CidrRunConfigurationExtensionBase() {
  /**
   * The perf delegate lives as long as this extension, and every configuration it serves shares
   * it.
   */
  private val myDelegate = PerfProfilerConfigurationExtension()

  /**
   * This is forwarded directly, since applicability depends only on the configuration and not on
   * the toolchain environment.
   */
  override fun isApplicableFor(configuration: OCRunConfiguration<*, *>) =
    myDelegate.isApplicableFor(configuration)

  /**
   * The environment is wrapped so that the delegate can check paths, remoteness or WSL through the
   * host interface.
   */
  fun isEnabledFor(applicableConfiguration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                   environment: CidrToolEnvironment, runnerSettings: RunnerSettings?) =
    myDelegate.isEnabledFor(applicableConfiguration, CppProfilerEnvironmentHost(environment), runnerSettings)

  /**
   * The delegate changes cmdLine in place, for example to prefix the target with perf, so this
   * must run before the process is launched.
   */
  fun patchCommandLine(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                       runnerSettings: RunnerSettings?,
                       environment: CidrToolEnvironment, cmdLine: GeneralCommandLine, runnerId: String,
                       context: ConfigurationExtensionContext) {
    myDelegate.patchCommandLine(configuration, CppProfilerEnvironmentHost(environment),
                                runnerSettings, cmdLine, runnerId, context)
  }

  /**
   * The host passed here is a fresh wrapper and not the one from patchCommandLine; both wrap the
   * same environment, so they answer queries the same way.
   */
  fun attachToProcess(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>, handler: ProcessHandler,
                      environment: CidrToolEnvironment, runnerSettings: RunnerSettings?, runnerId: String,
                      context: ConfigurationExtensionContext) {
    myDelegate.attachToProcess(configuration, handler, CppProfilerEnvironmentHost(environment),
                               runnerSettings, runnerId, context)
  }
}
