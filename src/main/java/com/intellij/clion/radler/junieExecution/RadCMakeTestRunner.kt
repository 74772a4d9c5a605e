/*
 * Runs tests for a file or directory path. It checks that the path exists, then passes it to the
 * project's TestExecutionManager service, whose result it returns.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.RadTestRunnerService
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class RadCMakeTestRunner : RadTestRunnerService.TestRunner {
  override suspend fun runTests(project: Project, testPath: VirtualFile): ExecutionResult {
    // A missing path returns an internal-error result and never reaches the manager.
    if (!testPath.exists()) {
      return radCMakeTestRunnerLogger.internalError("path does not exist")
    }

    // getServiceAsync is available through ComponentManagerEx, so the project is cast to that
    // type.
    val manager = (project as ComponentManagerEx).getServiceAsync(TestExecutionManager::class.java)
    return manager.runTests(testPath)
  }
}

internal val radCMakeTestRunnerLogger = logger<RadCMakeTestRunner>()
