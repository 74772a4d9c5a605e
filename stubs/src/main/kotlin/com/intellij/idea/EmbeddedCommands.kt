// Stand-in of the host platform: opening a path as the host would (`open-path`), and a debug session (`debug`) that
// stands in for the debugger: it runs no debugger, only lays out the session's tabs that the registered content
// providers add, and prints them. Its process offers live watches (`live`) or runs through the project's first debug
// target (`target`), as the embedded debug processes do.
package com.intellij.idea

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.clion.embedded.execution.debugtargets.live.LiveWatchesProcess
import com.intellij.clion.embedded.execution.debugtargets.live.LiveWatchesSession
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.projectImport.ProjectOpenProcessor
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebuggerContentProvider
import java.nio.file.Path

/** Opens [path] as the host does: with the first open processor that can open it, else as a folder. */
fun PluginHost.openPath(project: Project, path: Path) {
  val file = LocalFileSystem.getInstance().findFileByNioFile(path.toAbsolutePath()) ?: error("no file $path")
  val processor = extensions("com.intellij.projectOpenProcessor", ProjectOpenProcessor::class.java).firstOrNull { it.canOpenProject(file) }
  PluginHost.show("open", "${file.path} with ${processor?.getName() ?: "the folder opener"}")
  processor?.doOpenProject(file, project, false) ?: ProjectUtil.openOrImport(file.path, project, false)
}

private var lastDebug: List<String> = emptyList()

/** Starts a stand-in debug session of [project] (`live`, `target`: the kind of its process) and prints its tabs. */
fun PluginHost.debug(project: Project, kinds: List<String>) {
  lastDebug = kinds
  val session = XDebugSession(CMakeAppRunConfiguration())
  val target = project.getService(DebugTargetService::class.java).debugTargetsParameters.firstOrNull()?.uniqueID
  val process = when {
    "live" in kinds && "target" in kinds -> object : CidrDebugProcess(project, session), LiveWatchesProcess, DebugTargetProcess {
      override val liveWatchesSession = LiveWatchesSession(this)
      override val debugTargetUniqueId: Any? = target
    }
    "live" in kinds -> object : CidrDebugProcess(project, session), LiveWatchesProcess {
      override val liveWatchesSession = LiveWatchesSession(this)
    }
    "target" in kinds -> object : CidrDebugProcess(project, session), DebugTargetProcess {
      override val debugTargetUniqueId: Any? = target
    }
    else -> CidrDebugProcess(project, session)
  }
  PluginHost.show("debug", "session of ${project.name} started (${kinds.ifEmpty { listOf("plain") }.joinToString()})")
  val ui = RunnerLayoutUi()
  Disposer.register(process.uiDisposable, ui.contentManager)
  application.invokeAndWait {
    extensions("cidr.debugger.debuggerContentProvider", CidrDebuggerContentProvider::class.java).forEach { it.registerContent(process, ui) }
    ui.print()
  }
}

/** The host's Debug action: starts the last debug session again. */
class DebugAction : AnAction("Debug") {
  override fun actionPerformed(e: AnActionEvent) {
    PluginHost.current.debug(e.project ?: PluginHost.current.projects.first(), lastDebug)
  }
}
