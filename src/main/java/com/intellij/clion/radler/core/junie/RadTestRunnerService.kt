package com.intellij.clion.radler.core.junie

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * What an agent's test tool calls with a path (a file or a folder): the registered [TestRunner] runs the tests there.
 */
@Service(Service.Level.PROJECT)
class RadTestRunnerService(private val project: Project) {
  suspend fun runTests(testPath: VirtualFile): ExecutionResult {
    val runner = EP_NAME.extensionList.firstOrNull() ?: return FailedToStart.InternalError("Internal error: no test runner", null)
    return runner.runTests(project, testPath)
  }

  interface TestRunner {
    suspend fun runTests(project: Project, testPath: VirtualFile): ExecutionResult
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<TestRunner> = ExtensionPointName("com.intellij.clion.radler.junie.testRunner")

    @JvmStatic
    fun getInstance(project: Project): RadTestRunnerService = project.service()
  }
}
