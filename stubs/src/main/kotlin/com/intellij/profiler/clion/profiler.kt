// Stand-in of the host platform: the C/C++ profiler's extension points. Profiling itself (perf, DTrace, results) is
// not here: the configuration extensions only say where a profiler would apply.
package com.intellij.profiler.clion

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.NavigatablePsiElement
import com.intellij.xdebugger.attach.XAttachProcessPresentationGroup
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration
import java.nio.file.Path

/** The machine the profiler and the profiled program run on. */
interface ProfilerEnvironmentHost {
  fun shouldCheckFilePathExist(project: Project): Boolean
  fun getPath(path: String, project: Project): Path
  fun getEnvPath(path: String?, project: Project): String
  fun getTempDirectory(project: Project): Path
  fun isRemote(project: Project): Boolean
  fun isWSL(project: Project): Boolean
  fun getWSLVersion(project: Project): Int
  fun createProcessHandler(commandLine: GeneralCommandLine, project: Project, colored: Boolean?, usePty: Boolean?,
                           captureProcessOutput: Boolean?, splitLines: Boolean?, withElevated: Boolean?): BaseProcessHandler<*>
  fun runProcess(handler: ProcessHandler, indicator: ProgressIndicator, timeout: Int, project: Project): ProcessOutput
  fun getProcessList(project: Project): List<ProcessInfo>
  fun sendSignal(pid: Int, signalName: String, project: Project): Int
}

/** `com.intellij.profiler.clion.environmentHostProvider` */
interface ProfilerEnvironmentHostProvider {
  fun getEnvironmentHost(project: Project): ProfilerEnvironmentHost
}

/** `com.intellij.profiler.clion.runChecker`: which profiler may run which run profile. */
interface ProfilerRunChecker {
  /** A compatible profile, and a profiler that can be used here. */
  fun canRun(profile: RunProfile): Boolean = isProfilerCompatible(profile) && (isPerfProfilerCanBeUsed() || isDTraceProfilerCanBeUsed())
  fun isPerfProfilerCanBeUsed(): Boolean
  fun isDTraceProfilerCanBeUsed(): Boolean
  fun isProfilerCompatible(configuration: RunProfile): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ProfilerRunChecker> = ExtensionPointName("com.intellij.profiler.clion.runChecker")
  }
}

/** `com.intellij.profiler.clion.presentationGroup` */
interface ProfilerPresentationGroup {
  fun getPresentationGroup(): XAttachProcessPresentationGroup
}

/** `com.intellij.profiler.clion.navigatableSymbolSearcher`: the code elements of a signature in a profiler's result. */
abstract class NavigatableSymbolSearcher {
  abstract fun doFindNavigatableSymbols(qualifiedSignature: String, project: Project): Array<NavigatablePsiElement>
}

/** `com.intellij.profiler.clion.profilerDisabler`: claims run profiles that no profiler may run. */
interface CLionProfilerDisabler {
  fun disableCLionProfilerFor(profile: RunProfile): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CLionProfilerDisabler> = ExtensionPointName("com.intellij.profiler.clion.profilerDisabler")
  }
}

/** A profiler's side of C/C++ run configurations: it applies where a run checker lets it ([usable]) run the profile. */
abstract class ProfilerConfigurationExtension(private val usable: (ProfilerRunChecker) -> Boolean) {
  fun isApplicableFor(configuration: OCRunConfiguration<*, *>): Boolean =
    ProfilerRunChecker.EP_NAME.extensionList.any { usable(it) && it.canRun(configuration) }

  fun isEnabledFor(configuration: OCRunConfiguration<*, *>, host: ProfilerEnvironmentHost, runnerSettings: RunnerSettings?): Boolean =
    isApplicableFor(configuration)

  fun patchCommandLine(configuration: OCRunConfiguration<*, *>, host: ProfilerEnvironmentHost, runnerSettings: RunnerSettings?,
                       cmdLine: GeneralCommandLine, runnerId: String, context: ConfigurationExtensionContext) {}

  fun attachToProcess(configuration: OCRunConfiguration<*, *>, handler: ProcessHandler, host: ProfilerEnvironmentHost,
                      runnerSettings: RunnerSettings?, runnerId: String, context: ConfigurationExtensionContext) {}
}

class DTraceProfilerConfigurationExtension : ProfilerConfigurationExtension(ProfilerRunChecker::isDTraceProfilerCanBeUsed)
