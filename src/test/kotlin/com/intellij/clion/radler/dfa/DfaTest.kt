/*
 * Checks the data-flow analysis settings by running dfaInspectionConfig on a one-line file, with
 * option maps that set registry values and disabled inspections. dfa holds the CppDFA inspection
 * names read from the provider's output. The tests disable all but one of them, or all of them, to
 * show that the analysis stays enabled while any one is on.
 */
package com.intellij.clion.radler.dfa

import com.intellij.idea.runHost
import com.intellij.idea.runHostIn
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

class DfaTest {
  /**
   * Lines read "[inspection] Name", so substringAfter(' ') leaves the bare name.
   */
  private val dfa = runHost("ext", "inspectionToolProvider").filter { it.startsWith("[inspection] CppDFA") }.map { it.substringAfter(' ') }

  private fun run(options: Map<String, String>): List<String> {
    val dir = createTempDirectory("dfa").apply { resolve("a.cpp").writeText("int f();\n") }
    // Each call gets a fresh folder with a one-line a.cpp, and options is passed to the host for
    // that run only.
    return runHostIn(dir, options, "ext", "dfaInspectionConfig", "a.cpp")
  }

  @Test
  fun `data-flow settings come from the registry, and the analysis is on while any inspection of its group is on`() {
    assertTrue("[dfa] header functions mode false, statements limit 5000, enabled true" in run(emptyMap()))
    val changed = run(mapOf("registry.clion.dfa.inspectHeaderFunctionsMode" to "true", "registry.clion.dfa.statementsCntLimit" to "300",
                            "inspections.disabled" to dfa.drop(1).joinToString(",") + ",CppRedundantElseKeyword"))
    assertTrue("[dfa] header functions mode true, statements limit 300, enabled true" in changed, changed.toString())
    // The provider is expected to list 19 DFA inspections.
    assertTrue(dfa.size == 19)
    val off = run(mapOf("inspections.disabled" to dfa.joinToString(",")))
    assertTrue("[dfa] header functions mode false, statements limit 5000, enabled false" in off, off.toString())
  }
}
