/*
 * Checks the test-language extension by running the host's `ext testLanguageSupport` command on
 * the shared CMake test project and keeping only the lines tagged "[tests]". The first test runs
 * with a backend marked as loaded. There, symbols are loaded, indexing is off, and the Math suite
 * lists its three tests in name order rather than file order. The second test runs without that
 * backend. There, the suite comes back empty, and main.cpp, which has no TEST macro, reports no
 * tests.
 */
package com.intellij.clion.radler.testing

import com.intellij.idea.cmakeTestProject
import com.intellij.idea.runHostIn
import com.intellij.idea.runHostLoaded
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TestLanguageSupportTest {
  @Test
  fun `a file's tests, its suites and the engine's state come from the backend`() {
    val lines = runHostLoaded(cmakeTestProject, "ext", "testLanguageSupport", "tests/math_test.cpp").filter { it.startsWith("[tests]") }
    assertEquals(listOf("[tests] gtest:// | separator : | indexing false | symbols loaded true | tests in math_test.cpp: true",
                        "[tests] file: all-tests(file://$cmakeTestProject/tests/math_test.cpp)",
                        "[tests] element Math.Add at tests/math_test.cpp:3, test object Math.Add",
                        "[tests] element Math.Divide at tests/math_test.cpp:5, test object Math.Divide",
                        "[tests] element Math.DISABLED_Overflow at tests/math_test.cpp:7, test object Math.DISABLED_Overflow",
                        "[tests] suite Math: Add, DISABLED_Overflow, Divide", "[tests] has Math.Add: true"), lines)
  }

  @Test
  fun `while the solution loads the engine indexes and knows no suites, and a file without tests has none`() {
    val lines = runHostIn(cmakeTestProject, "ext", "testLanguageSupport", "tests/math_test.cpp", "--", "ext", "testLanguageSupport", "tests/main.cpp")
      .filter { it.startsWith("[tests]") }
    // Only this header line is checked on its own. The four lines after it are left unchecked, so
    // drop(5) below starts at the suite line.
    assertEquals("[tests] gtest:// | separator : | indexing true | symbols loaded false | tests in math_test.cpp: true", lines[0])
    // The second command, after "--", asks about main.cpp, which holds main but no TEST. Its
    // header says false, yet its file entry is still printed.
    assertEquals(listOf("[tests] suite Math: ", "[tests] has Math.Add: false",
                        "[tests] gtest:// | separator : | indexing true | symbols loaded false | tests in main.cpp: false",
                        "[tests] file: all-tests(file://$cmakeTestProject/tests/main.cpp)"), lines.drop(5))
  }
}
