// Stand-in of the host platform: the run manager, and the console. A run of a CMake application builds its target with
// cmake (the log in the Messages tool window's Build tab), then runs it (`[process] <command line>`), its Google-Test
// output turned into test tree events.
package com.intellij.execution.impl

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionManager
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.idea.PluginHost
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.cidr.CidrRunnerBundle
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget
import com.jetbrains.cidr.execution.testing.google.CidrGoogleTestEventsConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.swing.JPanel

class ExecutionManagerImpl(private val project: Project) : ExecutionManager() {
  /**
   * The value is ignored here because each run builds its target first. The platform's manager
   * keeps this flag for tests.
   */
  fun setForceCompilationInTests(value: Boolean) {}

  override fun restartRunProfile(env: ExecutionEnvironment) {
    val events = project.messageBus.syncPublisher(EXECUTION_TOPIC)
    val executorId = env.executor.id
    project.coroutineScope.launch(Dispatchers.IO) {
      val handler = try {
        startProcess(env) ?: return@launch events.processNotStarted(executorId, env, null)
      }
      catch (e: ExecutionException) {
        return@launch events.processNotStarted(executorId, env, e)
      }
      // The test events come before the end of the run is told.
      val tests = CidrGoogleTestEventsConverter(project)
      handler.addProcessListener(tests)
      handler.addProcessListener(object : ProcessListener {
        override fun processTerminated(event: ProcessEvent) = events.processTerminated(executorId, env, handler, event.exitCode)
      })
      events.processStarted(executorId, env, handler)
      tests.start()
      handler.startNotify()
    }
  }

  /** Builds the configuration's target, then starts it; null when the build fails. */
  private fun startProcess(env: ExecutionEnvironment): ProcessHandler? {
    val configuration = env.runProfile as? CMakeAppRunConfiguration ?: throw ExecutionException("cannot run ${env.runProfile}")
    val workspace = CMakeWorkspace.getInstance(project)
    val info = (env.executionTarget as? CMakeBuildProfileExecutionTarget)?.let { workspace.getCMakeProfileInfoByName(it.profileName) }
               ?: throw ExecutionException("no CMake profile to run ${env.settings.name} with")
    val console = ConsoleViewImpl()
    ToolWindowManager.getInstance(project).show("Messages", Content(console, CidrRunnerBundle.message("build.logToolWindowName")))
    val build = try {
      workspace.build(info, configuration.targetName!!, object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) = console.print(event.text)
      })
    }
    finally {
      console.isRunning = false
    }
    val executable = info.targets.firstOrNull { it.name == configuration.targetName }?.artifact
    if (build.exitCode != 0 || executable == null) return null
    val commandLine = GeneralCommandLine(listOf(executable.toString()) + configuration.programParameters).apply { workDirectory = info.generationDir }
    PluginHost.show("process", commandLine.commandLineString)
    return BaseProcessHandler(commandLine.createProcess(), commandLine.commandLineString, true)
  }
}

object RunManagerImpl {
  /**
   * This only checks that a target is set. The platform also checks the configuration itself and
   * whether the target can run it.
   */
  @JvmStatic
  fun canRunConfiguration(environment: ExecutionEnvironment): Boolean = environment.executionTarget != null
}

/** A console's text; it runs while its process writes to it. */
class ConsoleViewImpl : JPanel(), ConsoleView {
  private val text = StringBuffer()

  @Volatile
  var isRunning: Boolean = true

  /**
   * Each read makes a new editor over a copy of the text so far, not one that follows later
   * prints.
   */
  val editor: Editor?
    get() = object : Editor {
      override val document: Document = object : Document(null) {
        override val text: String = this@ConsoleViewImpl.text.toString()
      }
    }

  fun print(text: String) {
    this.text.append(text)
  }

  /**
   * This is empty because print appends at once.
   */
  fun flushDeferredText() {}
}
