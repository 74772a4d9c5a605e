/*
 * Exercises test running at several levels. It runs the run-tests command on the CMake sample
 * project and checks RunAllDirectoryProcessor's walk and limits. It also checks how
 * TestExecutionListener turns a test tree into runs, and its timeout result when a run yields no
 * test events. withProject opens a project in a new PluginHost whose output is discarded, runs the
 * suspend action under runBlocking, and in finally closes the project and disposes the application
 * even if the action throws.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.FailedToStart
import com.intellij.clion.radler.core.junie.StartedExecutionResults
import com.intellij.clion.radler.core.junie.TestRun
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.SMTestProxy.State
import com.intellij.idea.Options
import com.intellij.idea.PluginHost
import com.intellij.idea.cmakeTestProject
import com.intellij.idea.runHostIn
import com.intellij.idea.startProject
import com.intellij.idea.withProperties
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class RunTestsTest {
  /**
   * Each call gets a new config folder, so projects from separate calls share no settings. start
   * makes startProject run before the action.
   */
  private fun <T> withProject(dir: Path, start: Boolean = false, action: suspend (Project) -> T): T {
    val host = PluginHost(PrintStream(ByteArrayOutputStream()), Options(Files.createTempDirectory("config")))
    val project = host.openProject(dir.toString()).also { if (start) host.startProject(it) }
    try {
      return runBlocking { action(project) }
    }
    finally {
      host.closeProject(project)
      Disposer.dispose(host.application)
    }
  }

  @Test
  fun `the tests at a path are built with cmake and run, file by file, into results`() {
    // A test file outside the project, used to reach OutOfProjectFile.
    val outside = Files.writeString(Files.createTempFile("outside", ".cpp"), "TEST(Out, Side) {}\n")
    // Debug logging makes the TestExecutionListener lines visible, which the last assertion
    // counts.
    val lines = withProperties("standin.log" to "debug") {
      // Six commands in order: one file, the tests folder, a missing path, the outside file, a
      // folder with no tests, and a file that fails to build. The expected list follows that
      // order.
      runHostIn(cmakeTestProject, "run-tests", "tests/math_test.cpp", "--", "run-tests", "tests", "--", "run-tests", "gone.cpp",
                "--", "run-tests", outside.toString(), "--", "run-tests", "docs", "--", "run-tests", "broken/broken_test.cpp")
    }
    val math = listOf("[test] Success Math.Add", "[test] Failed Math.Divide", "[test] Ignored Math.DISABLED_Overflow")
    // The folder run repeats Math's three results after its own Failed line, then adds
    // Text.Concat. Each later command adds one FailedToStart line, and the missing path also adds
    // its message.
    assertEquals(listOf("[tests] StartedExecutionResults.Failed") + math + listOf("[tests] StartedExecutionResults.Failed") + math +
                 listOf("[test] Success Text.Concat", "[tests] FailedToStart.InternalError", "[tests] Internal error: path does not exist",
                        "[tests] FailedToStart.OutOfProjectFile", "[tests] FailedToStart.NoTestsWereFound", "[tests] FailedToStart.BuildFailed"),
                 lines.filter { it.startsWith("[test") })
    // All three Math tests go into one gtest filter, joined with ':' in the order they appear in
    // the file.
    assertTrue("[process] $cmakeTestProject/cmake-build-debug/calc_tests --gtest_filter=Math.Add:Math.Divide:Math.DISABLED_Overflow" in lines, lines.toString())
    val stdout = lines.filter { it.startsWith("[stdout]") }
    // The first six stdout lines are gtest's output for the single-file run; after them come the
    // folder run's "### File" headers.
    assertEquals(listOf("[ RUN      ] Math.Add", "[       OK ] Math.Add", "[ RUN      ] Math.Divide", "$cmakeTestProject/tests/math_test.cpp:5: Failure",
                        "[  FAILED  ] Math.Divide", "[  SKIPPED ] Math.DISABLED_Overflow").map { "[stdout] $it" }, stdout.take(6))
    assertEquals(listOf("### File $cmakeTestProject/tests/math_test.cpp ###", "### File $cmakeTestProject/tests/text_test.cpp ###"),
                 stdout.drop(6).filter { "###" in it }.map { it.removePrefix("[stdout] ") })
    // The build log must name the broken line and the undefined symbol.
    assertTrue(lines.any { it.startsWith("[build log]") && "broken_test.cpp:2" in it && "undefined_name" in it }, lines.toString())
    // Math.Add starts once in the single-file run and once in the folder run, so exactly two lines
    // show that each collector stops hearing after its own run.
    assertEquals(2, lines.count { it.endsWith("TestExecutionListener: Test started: Math.Add") }, "a run's collector hears no later run")
  }

  @Test
  fun `a folder run skips the generation folder and walks on past it`() {
    val files = mutableListOf<String>()
    // The callback only records paths and returns an empty Success, so only which files are
    // visited, and in what order, is tested.
    withProject(cmakeTestProject, start = true) { project ->
      RunAllDirectoryProcessor(project).processDirectory(LocalFileSystem.getInstance().findFileByNioFile(cmakeTestProject)!!) { file ->
        files += cmakeTestProject.relativize(file.toNioPath()).toString()
        StartedExecutionResults.Success("", "", emptyList())
      }
    }
    // The paths come sorted. cmake-build-debug, which sorts between broken and more, is absent,
    // and the walk carries on into more/ and tests/.
    assertEquals(listOf("broken/broken_test.cpp", "more/param_test.cpp", "tests/main.cpp", "tests/math_test.cpp", "tests/minitest.h",
                 "tests/text_test.cpp"), files)
  }

  @Test
  fun `a folder run stops past 100 files or 100000 characters of output`() {
    val dir = Files.createTempDirectory("many")
    // 101 empty files, one over the 100-file limit.
    repeat(101) { Files.writeString(dir.resolve("t$it.cpp"), "") }
    withProject(dir) { project ->
      val folder = LocalFileSystem.getInstance().findFileByNioFile(dir)!!
      var runs = 0
      // Every file runs before the count is judged, so runs is 101, not 100.
      val tooMany = RunAllDirectoryProcessor(project).processDirectory(folder) { runs++; StartedExecutionResults.Success("ok\n", "", emptyList()) }
      assertTrue(tooMany is FailedToStart.TooManyFilesToRun && runs == 101, "$tooMany after $runs")
      runs = 0
      // At 40_000 characters per file, two runs make 80_000, still under 100_000; the third makes
      // 120_000 and stops the walk.
      val tooMuch = RunAllDirectoryProcessor(project).processDirectory(folder) { runs++; StartedExecutionResults.Success("x".repeat(40_000), "", emptyList()) }
      assertTrue(tooMuch is FailedToStart.TooMuchOutput && runs == 3, "$tooMuch after $runs")
      // With 100 files left the count limit no longer triggers, and 100 short outputs stay far
      // under the character limit.
      Files.delete(dir.resolve("t100.cpp"))
      val all = RunAllDirectoryProcessor(project).processDirectory(folder) { file ->
        if (file.name == "t7.cpp") StartedExecutionResults.Failed("", "bad\n", listOf(TestRun.Failed("T.seven"))) else StartedExecutionResults.Success("ok\n", "", emptyList())
      }
      assertTrue(all is StartedExecutionResults.Failed, all.toString())
      all as StartedExecutionResults
      // 99 headers rather than 100: t7's stdout is empty and adds no header there, while its
      // header goes to stderr with its own output.
      assertEquals(99, all.stdout.lines().count { it.startsWith("### File ") })
      // One failed file makes the whole result Failed, and it carries only that file's stderr and
      // test runs.
      assertEquals("### File ${dir.resolve("t7.cpp")} ###\nbad\n" to listOf(TestRun.Failed("T.seven")), all.stderr to all.tests)
    }
  }

  @Test
  fun `the test tree maps to runs, ignored before failed before passed, named from the top suite`() {
    // Builds a root with a single suite, Math, and one test per pair, each set to its given state.
    fun tree(vararg states: Pair<String, State>) = SMTestProxy.SMRootTestProxy().also { root ->
      val suite = SMTestProxy("Math", true, root)
      for ((name, state) in states) SMTestProxy(name, false, suite).state = state
    }
    fun collect(root: SMTestProxy.SMRootTestProxy) = TestExecutionListener.TestResultCollector().run {
      onTestingFinished(root)
      runBlocking { finalTestResults.await() }
    }
    // The RUNNING test yields no run. Names are the suite plus the test, such as Math.bad, and a
    // failure makes rootResultGreen false.
    val red = collect(tree("skip" to State.IGNORED, "bad" to State.FAILED, "good" to State.PASSED, "running" to State.RUNNING))
    assertEquals(TestExecutionListener.CollectedTestRuns(listOf(TestRun.Ignored("Math.skip"), TestRun.Failed("Math.bad"), TestRun.Success("Math.good")), false), red)
    // Ignored and passed tests alone keep the root green.
    assertEquals(true, collect(tree("skip" to State.IGNORED, "good" to State.PASSED)).rootResultGreen)
  }

  @Test
  fun `a run without test results ends with its output after the wait`() {
    // A bare CMakeAppRunConfiguration whose process is a plain sh command, so no test events ever
    // arrive.
    withProject(Files.createTempDirectory("project")) { project ->
      val settings = RunnerAndConfigurationSettings(CMakeAppRunConfiguration(), "echo", project)
      val env = ExecutionEnvironmentBuilder.create(DefaultRunExecutor.getRunExecutorInstance(), settings).build()
      val listener = TestExecutionListener()
      val result = CompletableDeferred<ExecutionResult>()
      // result is registered for env, and the later processStarted with the same env ties the
      // handler to that result.
      listener.registerPendingExecution(env, result)
      val handler = BaseProcessHandler(ProcessBuilder("sh", "-c", "echo out; echo err >&2").start(), "echo", true)
      listener.processStarted("Run", env, handler)
      // startNotify starts reading the streams. After the wait ends, the result is
      // ResultCollectionTimeoutExceeded holding the captured stdout and stderr.
      handler.startNotify()
      assertEquals(StartedExecutionResults.ResultCollectionTimeoutExceeded("out\n", "err\n"), result.await())
    }
  }
}
