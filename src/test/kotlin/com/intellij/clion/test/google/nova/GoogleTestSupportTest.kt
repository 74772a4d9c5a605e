/*
 * Checks how Google Test paths are resolved, run through the host with a loaded backend over the
 * shared CMake project, and also checks the plain function splitPath. A path may carry an
 * instantiation prefix or a trailing index. These are removed before lookup, so Typed/0.Works and
 * Inst/Param.Check/1 land on the TYPED_TEST and TEST_P lines of more/param_test.cpp.
 */
package com.intellij.clion.test.google.nova

import com.intellij.idea.cmakeTestProject
import com.intellij.idea.runHostLoaded
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GoogleTestSupportTest {
  @Test
  fun `a Google Test path finds its test's scope elements, with all suite names and the gtest schema`() {
    // A bare suite such as Typed/0 or Fixture resolves to the test found in that suite. An unknown
    // test name prints "no test".
    val paths = arrayOf("Math.Divide", "Typed/0.Works", "Inst/Param.Check/1", "Typed/0", "Fixture", "Math.Nope")
    val lines = runHostLoaded(cmakeTestProject, "ext", "googleTestSupport", *paths).filter { it.startsWith("[gtest]") }
    assertEquals(listOf("[gtest] Math.Divide: Math.Divide at tests/math_test.cpp:5", "[gtest] Typed/0.Works: Typed.Works at more/param_test.cpp:3",
                        "[gtest] Inst/Param.Check/1: Param.Check at more/param_test.cpp:1", "[gtest] Typed/0: Typed.Works at more/param_test.cpp:3",
                        "[gtest] Fixture: Fixture.Runs at more/param_test.cpp:4", "[gtest] Math.Nope: no test",
                        "[gtest] suites: Broken, Fixture, Math, Param, Text, Typed", "[gtest] url schema: gtest"), lines)
  }

  @Test
  fun `a path splits into suite and test, or a suite and its instantiation`() {
    // Worked cases for splitPath. "Typed/0" keeps its index as "type:0", and "Inst/Param" keeps
    // its prefix as "data:Inst". One segment gives the suite alone, a leading dot gives the test
    // alone, and the empty string gives null.
    val cases = mapOf("Math.Add" to listOf("Math", "Add"), "Typed/0.Works" to listOf("Typed", "Works"), "Inst/Param.Check/2" to listOf("Param", "Check"),
                      "Pre/Typed/1.Works" to listOf("Typed", "Works"), "Typed/0" to listOf("Typed", "type:0"), "Inst/Param" to listOf("Param", "data:Inst"),
                      "Math" to listOf("Math"), ".Add" to listOf("Add"), "" to null)
    assertEquals(cases, cases.mapValues { splitPath(it.key)?.toList() })
    assertEquals(null, splitPath(null))
  }
}
