/*
 * Project service that is the entry point for running tests on a file or directory, sharing one
 * TestExecutionListener between a message-bus subscription and the TestConfigurationRunner.
 * Directories are delegated to RunAllDirectoryProcessor, which invokes the runner once per
 * collected file, while single files are run directly after an in-project check.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.FailedToStart
import com.intellij.execution.ExecutionManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope

private val logger: Logger = Logger.getInstance(TestExecutionManager::class.java)

@Service(Service.Level.PROJECT)
class TestExecutionManager(
    val project: Project,
    val serviceScope: CoroutineScope
) {
    private val executionListener = TestExecutionListener()
    private val fileProcessor = RunAllDirectoryProcessor(project)
    private val configurationRunner = TestConfigurationRunner(project, executionListener)

    init {
        if (logger.isDebugEnabled) {
            logger.debug("Initializing RadTestRunnerService for project ${project.name}")
        }
        // Tying the connection to serviceScope ends the EXECUTION_TOPIC subscription when the
        // service's scope is cancelled.
        project.messageBus.connect(serviceScope)
            .subscribe(ExecutionManager.EXECUTION_TOPIC, executionListener)
    }

    internal suspend fun runTests(testPath: VirtualFile): ExecutionResult {
        if (testPath.isDirectory) {
            return fileProcessor.processDirectory(testPath) { file ->
                configurationRunner.runAllInFile(file)
            }
        }
        // Only single files get this check, while files collected from a directory walk go
        // straight to the runner.
        val inProject = testPath.waitIsInProject(project)
        if (!inProject) {
            logger.warn("Running tests in out-of-project file")
            return FailedToStart.OutOfProjectFile()
        }
        return configurationRunner.runAllInFile(testPath)
    }
}
