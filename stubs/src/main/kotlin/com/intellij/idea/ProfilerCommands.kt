// Stand-in of the host platform: the ext rows of the C/C++ profiler's extension points, called as the profiler calls them.
package com.intellij.idea

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.profiler.clion.NavigatableSymbolSearcher
import com.intellij.profiler.clion.ProfilerEnvironmentHostProvider
import com.intellij.profiler.clion.ProfilerPresentationGroup
import com.intellij.profiler.clion.ProfilerRunChecker
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.coredump.CidrCoreDumpRunConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionBase
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

private const val NS = "com.intellij.profiler.clion"

fun PluginHost.profilerExtCalls(project: Project): Map<String, (List<String>) -> Unit> = mapOf(
  // `[timeout=<ms>] <command...>`: the host's answers, the command's run, then a process of its own listed and signalled.
  "profilerEnvironmentHost" to { args ->
    val host = extensions("$NS.environmentHostProvider", ProfilerEnvironmentHostProvider::class.java).first().getEnvironmentHost(project)
    val timeout = args.firstOrNull()?.takeIf { it.startsWith("timeout=") }?.substringAfter('=')?.toInt()
    val command = if (timeout == null) args else args.drop(1)
    val dir = project.basePath!!
    out.println("[profiler] check paths: ${host.shouldCheckFilePathExist(project)}, path: ${host.getPath(dir, project)}, env path: ${host.getEnvPath(dir, project)}")
    out.println("[profiler] temp dir: ${host.getTempDirectory(project)}, remote: ${host.isRemote(project)}, WSL: ${host.isWSL(project)} (version ${host.getWSLVersion(project)})")
    val commandLine = GeneralCommandLine(command)
    out.println("[process] ${commandLine.commandLineString}")
    try {
      val handler = host.createProcessHandler(commandLine, project, null, null, null, null, null)
      val output = host.runProcess(handler, EmptyProgressIndicator(), timeout ?: 10_000, project)
      output.stdout.lineSequence().filter(String::isNotEmpty).forEach { out.println("[stdout] $it") }
      output.stderr.lineSequence().filter(String::isNotEmpty).forEach { out.println("[stderr] $it") }
      out.println("[process] " + if (output.isTimeout) "timed out" else "exit code ${output.exitCode}")
    }
    catch (e: ExecutionException) {
      out.println("[process] error: ${e.message}")
    }
    val sleeper = host.createProcessHandler(GeneralCommandLine("sleep", "60"), project, null, null, null, null, null).apply { startNotify() }
    val pid = sleeper.process.pid().toInt()
    val listed = host.getProcessList(project)
    out.println("[process list] ${listed.size} processes; $pid: ${listed.firstOrNull { it.pid == pid }?.commandLine ?: "not listed"}")
    val sent = host.sendSignal(pid, "SIGTERM", project)
    out.println("[signal] SIGTERM to $pid: $sent; ended: ${sleeper.waitFor(5_000)}, exit code ${sleeper.exitCode}")
  },
  // Each run configuration kind: the run checkers' answers and the registered run configuration extensions' applicability.
  "profilerRunChecker" to {
    val kinds = listOf("CMake application" to CMakeAppRunConfiguration(), "GDB server" to GdbServerRunConfiguration(),
                       "core dump" to CidrCoreDumpRunConfiguration(), "other (not C/C++)" to object : RunProfile {})
    val runExtensions = extensions("cidr.runConfigurationExtension", CidrRunConfigurationExtensionBase::class.java)
    for (checker in extensions("$NS.runChecker", ProfilerRunChecker::class.java)) {
      out.println("[run checker] perf usable: ${checker.isPerfProfilerCanBeUsed()}, DTrace usable: ${checker.isDTraceProfilerCanBeUsed()}")
      for ((name, profile) in kinds) {
        val applicable = runExtensions.joinToString("") { " | ${it.javaClass.simpleName}: ${(profile as? OCRunConfiguration<*, *>)?.let(it::isApplicableFor) ?: "n/a"}" }
        out.println("[run checker] $name: compatible ${checker.isProfilerCompatible(profile)}, can run ${checker.canRun(profile)}$applicable")
      }
    }
  },
  "profilerPresentationGroup" to {
    for (group in extensions("$NS.presentationGroup", ProfilerPresentationGroup::class.java)) out.println("[profiler] attach group: ${group.getPresentationGroup().groupName}")
  },
  // `<qualified signature>`: the code elements found for it.
  "profilerSymbolSearcher" to { args ->
    for (searcher in extensions("$NS.navigatableSymbolSearcher", NavigatableSymbolSearcher::class.java)) {
      out.println("[profiler] symbols of ${args.joinToString(" ")}: ${searcher.doFindNavigatableSymbols(args.joinToString(" "), project).size}")
    }
  },
)
