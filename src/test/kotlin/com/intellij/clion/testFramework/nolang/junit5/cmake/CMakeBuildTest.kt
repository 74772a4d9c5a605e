/*
 * Builds and cleans targets of a small CMake project with cmakeBuild and cmakeClean, while
 * TestFixtureExtension manages the fixtures. projectDir writes an executable that compiles and one
 * that does not, and deletes the folder at teardown. project opens that folder. cmakeBuild returns
 * null on success. For a failing build, it returns the log when allowBuildToFail is set and throws
 * an AssertionError carrying the log otherwise. An unknown target throws IllegalStateException
 * even when failure is allowed.
 */
package com.intellij.clion.testFramework.nolang.junit5.cmake

import com.intellij.testFramework.junit5.fixture.TestFixtureExtension
import com.intellij.testFramework.junit5.fixture.testFixture
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import java.nio.file.Files

/** The library in use: a CMake project the test writes, opened by the fixture, built and cleaned. */
@ExtendWith(TestFixtureExtension::class)
class CMakeBuildTest {
  private val projectDir = testFixture {
    val dir = Files.createTempDirectory("hello")
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.20)\nproject(hello CXX)\nadd_executable(hello hello.cpp)\nadd_executable(broken broken.cpp)\n")
    Files.writeString(dir.resolve("hello.cpp"), "int main() { return 0; }\n")
    Files.writeString(dir.resolve("broken.cpp"), "int main() { return undeclared_name; }\n")
    // The cleanup lambda removes the whole folder, including any build output left behind.
    initialized(dir) { dir.toFile().deleteRecursively() }
  }
  private val project = cmakeProjectTestFixture(projectDir)

  @Test
  fun `a target builds, and clean removes what it built`(): Unit = runBlocking {
    // The Debug build goes into cmake-build-debug under the project folder, which is where the
    // next line looks for the program.
    assertNull(cmakeBuild(project.get(), "hello", "Debug"))
    val program = projectDir.get().resolve("cmake-build-debug/hello")
    assertTrue(Files.isExecutable(program))
    cmakeClean(project.get(), "hello")
    assertFalse(Files.exists(program))
  }

  @Test
  fun `a source that does not compile gives the build log when the build may fail and fails the test otherwise, an unknown target fails at once`(): Unit = runBlocking {
    // The log must name the undeclared identifier from broken.cpp. Passing the log as the message
    // shows it if the check fails.
    val log = cmakeBuild(project.get(), "broken", allowBuildToFail = true)
    assertTrue("undeclared_name" in log.orEmpty(), log)
    val failure = runCatching { cmakeBuild(project.get(), "broken") }.exceptionOrNull()
    assertTrue("undeclared_name" in assertInstanceOf(AssertionError::class.java, failure).message.orEmpty())
    // Even with allowBuildToFail, an unknown target throws IllegalStateException instead of
    // returning a log.
    assertInstanceOf(IllegalStateException::class.java, runCatching { cmakeBuild(project.get(), "no_such_target", allowBuildToFail = true) }.exceptionOrNull())
  }
}
