package com.intellij.clion.testFramework.nolang.junit5.cmake

import com.intellij.openapi.project.Project
import com.intellij.util.asDisposable
import com.jetbrains.cidr.cpp.CPPRunConfigurationUtil
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly

/**
 * ## usage
 * ```kotlin
 * class ProjectTestCustomization : ProjectCustomization() {
 *   private val fixture = CLionProjectFixtureExtension.projectFixture(openAfterCreation = true) {
 *     requireSimpleCMakeProject()
 *   }
 *   private suspend fun assertHelloWorld(expectedExitCode: Int, expectedOutput: Regex) {
 *     val buildResult = cmakeBuild(fixture.get(), "hello_world", allowBuildToFail = true)
 *     assertNull(buildResult)
 *
 *     assertRunSucceedsWithOutput(fixture.get(), "hello_world", expectedExitCode, expectedOutput)
 *   }
 *
 *   @Serial
 *   @Test
 *   fun testSerial(): Unit = runTest(timeout = 15.minutes) {
 *     cmakeReload(fixture.get())
 *     assertHelloWorld(0, qr(joinLines("Hello World", "Sum of two numbers: 3")))
 *
 *     fixture.modifyFileInWriteAction("CMakeLists.txt") {
 *       it.replace("Hello", "Bonjour")
 *     }
 *
 *     cmakeReload(fixture.get())
 *     assertHelloWorld(0, qr(joinLines("Bonjour World!", "Sum of two numbers: 3")))
 *   }
 * }
 * ```
 */
@TestOnly
suspend fun cmakeBuild(
  project: Project,
  targetName: String,
  configurationName: String = "Debug",
  allowBuildToFail: Boolean = false,
): String? {
  // The configuration is resolved before switching threads, so a bad target or configuration name
  // fails on the caller's context.
  val buildAndRunConfiguration = CPPRunConfigurationUtil.getBuildConfiguration(
    project = project,
    targetName = targetName,
    configurationName = configurationName,
  )

  // The blocking build runs on the IO dispatcher so the caller's thread is not held for the whole
  // build; the result is whatever buildConfiguration returns, which callers compare against null.
  return withContext(Dispatchers.IO) {
    // asDisposable() ties the build's resources to this withContext coroutine, so they are
    // disposed when the build finishes or the coroutine is cancelled.
    CPPRunConfigurationUtil.buildConfiguration(
      project = project,
      parentDisposable = asDisposable(),
      buildConfiguration = buildAndRunConfiguration,
      allowBuildToFail = allowBuildToFail,
    )
  }
}

/**
 * ## usage
 * see [cmakeBuild]
 */
@TestOnly
suspend fun cmakeClean(
  project: Project,
  targetName: String,
  configurationName: String = "Debug",
) {
  val buildAndRunConfiguration = CPPRunConfigurationUtil.getBuildConfiguration(
    project = project,
    targetName = targetName,
    configurationName = configurationName,
  )

  // Like cmakeBuild, the clean runs on IO and its resources live only as long as this coroutine.
  withContext(Dispatchers.IO) {
    CPPRunConfigurationUtil.cleanConfiguration(
      project = project,
      parentDisposable = asDisposable(),
      buildConfiguration = buildAndRunConfiguration,
    )
  }
}
