/*
 * Drives the profiler extensions through runHost and checks the tagged lines they print. It covers
 * the environment host starting, listing and signalling processes, its timeout and start-error
 * paths, and the run checker's verdicts for each run configuration kind. Each assertion picks out
 * lines by a bracketed prefix with the after helper, so order counts only among lines sharing a
 * prefix. TestProfilerDisabler feeds the third test: when test.profiler.disabled names a
 * configuration class's simple name, that kind is claimed as disabled.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.execution.configurations.RunProfile
import com.intellij.idea.runHost
import com.intellij.idea.withProperties
import com.intellij.openapi.util.SystemInfo
import com.intellij.profiler.clion.CLionProfilerDisabler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Claims the run configuration kind whose class is named by -Dtest.profiler.disabled (registered by the test plugin.xml). */
class TestProfilerDisabler : CLionProfilerDisabler {
  /**
   * The simple class name is compared with the property. When the property is unset, getProperty
   * gives null, which never equals a name, so nothing is disabled. A set name matches every
   * configuration of that class in any package.
   */
  override fun disableCLionProfilerFor(profile: RunProfile): Boolean = profile.javaClass.simpleName == System.getProperty("test.profiler.disabled")
}

class ProfilerTest {
  /**
   * Keeps only the lines starting with prefix, in their original order, and strips it. For
   * example, ["[stdout] out", "[x] y"].after("[stdout] ") gives ["out"].
   */
  private fun List<String>.after(prefix: String): List<String> = filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }

  @Test
  fun `the environment host runs a process on this machine, lists and signals one`() {
    // The command exits with 3 so that the exit code reported under [process] can be told apart
    // from a normal 0.
    val lines = runHost("ext", "profilerEnvironmentHost", "sh", "-c", "echo out; echo err >&2; exit 3")
    assertTrue(lines.any { it.startsWith("[profiler] check paths: true") }, lines.joinToString("\n"))
    assertTrue("[profiler] temp dir: ${System.getProperty("java.io.tmpdir")}, remote: false, WSL: false (version -1)" in lines)
    assertEquals(listOf("out"), lines.after("[stdout] "))
    assertEquals(listOf("err"), lines.after("[stderr] "))
    assertEquals(listOf("sh -c \"echo out; echo err >&2; exit 3\"", "exit code 3"), lines.after("[process] "))
    // The listed process is not the sh command but a sleep 60, and exactly one [process list] line
    // may appear.
    assertTrue(lines.after("[process list] ").single().endsWith("sleep 60"), lines.joinToString("\n"))
    // Exit code 143 is 128 plus SIGTERM's 15, so the signalled sleep ended by that signal.
    assertTrue(lines.after("[signal] ").single().endsWith(": 0; ended: true, exit code 143"), lines.joinToString("\n"))
  }

  @Test
  fun `a process past its timeout is stopped, a missing program gives the start error`() {
    val start = System.currentTimeMillis()
    // Two commands are joined by --: sleep 20 under timeout=300, then a program that does not
    // exist.
    val lines = runHost("ext", "profilerEnvironmentHost", "timeout=300", "sleep", "20", "--", "ext", "profilerEnvironmentHost", "no-such-program")
    // The 10 second bound is half of the sleep's 20 seconds, so passing it shows the timeout cut
    // the sleep short.
    assertTrue(System.currentTimeMillis() - start < 10_000)
    val process = lines.after("[process] ")
    // The first three [process] lines are the command, its timeout verdict and the second command;
    // the fourth carries the start error.
    assertEquals(listOf("sleep 20", "timed out", "no-such-program"), process.take(3))
    assertTrue(process[3].startsWith("error: Cannot run program \"no-such-program\""), process[3])
  }

  @Test
  fun `the run checker and both run configuration extensions answer for each configuration kind, and a disabler wins`() {
    // DTrace usability and the DTrace extension's answers follow SystemInfo.isMac, so the expected
    // lines differ between macOS and other systems.
    val dtrace = SystemInfo.isMac
    val expected = listOf(
      "perf usable: true, DTrace usable: $dtrace",
      "CMake application: compatible true, can run true | CppPerfConfigurationExtension: true | CppDTraceConfigurationExtension: $dtrace",
      "GDB server: compatible false, can run false | CppPerfConfigurationExtension: false | CppDTraceConfigurationExtension: false",
      "core dump: compatible false, can run false | CppPerfConfigurationExtension: false | CppDTraceConfigurationExtension: false",
      "other (not C/C++): compatible true, can run false | CppPerfConfigurationExtension: n/a | CppDTraceConfigurationExtension: n/a",
    )
    // Only [run checker] lines are compared: the overall usability line first, then one line per
    // kind.
    assertEquals(expected, runHost("ext", "profilerRunChecker").after("[run checker] "))
    // The property names the CMake application class for this run, so TestProfilerDisabler claims
    // it. Index 1 is that kind's line, which is now false throughout even though perf is usable.
    val disabled = withProperties("test.profiler.disabled" to "CMakeAppRunConfiguration") { runHost("ext", "profilerRunChecker") }
    assertEquals("CMake application: compatible false, can run false | CppPerfConfigurationExtension: false | CppDTraceConfigurationExtension: false",
                 disabled.after("[run checker] ")[1])
  }
}
