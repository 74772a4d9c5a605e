/*
 * Before a test project closes, waits for pending CMake workspace reloads to finish, bounded by a
 * shared five-minute limit. The close hook fetches the workspace service, then blocks on an IO
 * thread. On timeout it publishes a thread dump and rethrows.
 */
package com.intellij.clion.testFramework.nolang.junit5.cmake

import com.intellij.clion.testFramework.nolang.junit5.core.projectFixture.CLionProjectTestFixtureCidrWorkspaceCustomizer
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.CidrTestUtils
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly
import java.util.concurrent.TimeoutException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

@TestOnly
class CMakeProjectTestFixtureCidrWorkspaceCustomizer(
  parentDisposable: Disposable,
) : CLionProjectTestFixtureCidrWorkspaceCustomizer<CMakeWorkspace>(parentDisposable, CMakeWorkspace::class.java) {
  override suspend fun beforeProjectClosed(project: Project) {
    @Suppress("ForbiddenInSuspectContextMethod")
    val workspace = project.serviceAsync<CMakeWorkspace>()

    // The blocking wait runs on the IO dispatcher so it doesn't occupy the caller's thread.
    withContext(Dispatchers.IO) {
      try {
        // The Duration becomes whole milliseconds, then Int: 5 minutes gives 300000, well within
        // Int range.
        workspace.waitForReloadsToFinish(cmakeReloadTimeout.inWholeMilliseconds.toInt())
      } catch (e: TimeoutException) {
        // publish a thread dump to help diagnose the timeout, then rethrow
        CidrTestUtils.publishThreadDump("CMakeWatcherTimeout")
        // Rethrowing makes the timeout fail the close step instead of being swallowed.
        throw e
      }
    }
  }
}

/**
 * The upper bound on how long project closing waits for reloads above.
 */
val cmakeReloadTimeout: Duration = 5.minutes
