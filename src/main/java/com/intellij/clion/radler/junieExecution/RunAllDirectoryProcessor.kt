/*
 * Runs every test-bearing source file under a directory one at a time and merges the results into
 * one ExecutionResult. It first walks the tree inside a read action to collect candidate files,
 * pruning subtrees the test-scope checker rejects. It then passes each file to the caller's
 * runFileTests callback, records the result in an AllDirectoryRunState, and stops early with a
 * FailedToStart variant when file count or output grows too large.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.FailedToStart
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.cidr.execution.testing.CidrTestScopeService
import com.jetbrains.cidr.lang.LanguageUtils

private val logger: Logger = Logger.getInstance(RunAllDirectoryProcessor::class.java)

internal class RunAllDirectoryProcessor(private val project: Project) {
    // Compared with state.processedFiles only after a file has already run and been recorded, so
    // the file that pushes the count past 100 still executes before TooManyFilesToRun is returned.
    private val MAX_FILES_PER_QUERY = 100
    // Caps collection, not execution: the walk stops once 5,000 files are queued, which is far
    // above the per-query run limit.
    private val MAX_FILES_TO_QUEUE = 5_000
    // Compared with the state's console log size after each file, so a single file's output can
    // overshoot it before TooMuchOutput is returned.
    private val MAX_OUTPUT_PER_RUN = 100_000

    suspend fun processDirectory(
        dirPath: VirtualFile,
        runFileTests: suspend (VirtualFile) -> ExecutionResult
    ): ExecutionResult {
        if (logger.isDebugEnabled) {
            logger.debug("Running all tests in directory: $dirPath")
        }
        // VFS and PSI lookups during the walk need read access, and the collected list is then
        // used outside the lock.
        val filesToProcess = readAction {
            collectTestFiles(dirPath)
        }
        if (logger.isDebugEnabled) {
            logger.debug("Found ${filesToProcess.size} files to run in directory: $dirPath")
        }
        if (filesToProcess.isEmpty()) {
            if (logger.isDebugEnabled) {
                logger.debug("No test files were found in $dirPath")
            }
            return FailedToStart.NoTestsWereFound()
        }

        return runTestsOnFiles(filesToProcess, runFileTests)
    }

    private suspend fun runTestsOnFiles(
        files: List<VirtualFile>,
        runFileTests: suspend (VirtualFile) -> ExecutionResult
    ): ExecutionResult {
        val state = AllDirectoryRunState()
        for (file in files) {
            if (logger.isDebugEnabled) {
                logger.debug("Running all tests in file: ${file.path}")
            }
            val result = runFileTests(file)
            if (logger.isDebugEnabled) {
                logger.debug("Results for ${file.name} -- $result")
            }
            state.addResult(file, result )
            if (state.processedFiles > MAX_FILES_PER_QUERY) {
                if (logger.isDebugEnabled) {
                    logger.debug("Too many files processed, stopping at: ${file.path}")
                }
                return FailedToStart.TooManyFilesToRun()
            }
            if (state.getConsoleLogSize() > MAX_OUTPUT_PER_RUN) {
                if (logger.isDebugEnabled) {
                    logger.debug("Output size exceeded limit, stopping at: ${file.path}")
                }
                return FailedToStart.TooMuchOutput()
            }
        }
        return state.toExecutionResult()
    }


    @RequiresBackgroundThread
    private fun canContainTest(
        dirPath: VirtualFile,
        testScopeService: CidrTestScopeService,
        psiManager: PsiManager
    ): Boolean {
        // A missing checker or no PSI directory for the path both yield true, so the walk descends
        // instead of skipping tests it cannot rule out.
        val testCandidateChecker = testScopeService.getTestCandidateChecker() ?: return true
        val directory = psiManager.findDirectory(dirPath) ?: return true
        return testCandidateChecker.test(directory)
    }

    private fun isCppFile(file: VirtualFile) =
        LanguageUtils.getInstance().isSupportedFile(file)


    @RequiresBackgroundThread
    private fun collectTestFiles(dirPath: VirtualFile): List<VirtualFile> {
        val testScopeService = CidrTestScopeService.getInstance(this.project)
        val psiManager = PsiManager.getInstance(this.project)
        return buildList {
            // The directory filter prunes a subtree that cannot contain tests; returning false from
            // a file stops the whole walk.
            VfsUtilCore.processFilesRecursively(dirPath, { file ->
                if (file.isDirectory) {
                    return@processFilesRecursively true
                }
                if (!VirtualFileUtil.isFile(file)) {
                    return@processFilesRecursively true
                }
                if (!isCppFile(file)) {
                    return@processFilesRecursively true
                }
                // With 5,000 files already added, the next matching file ends the whole walk, so
                // the list holds at most MAX_FILES_TO_QUEUE entries and later files are never
                // visited.
                if (size >= MAX_FILES_TO_QUEUE) {
                    if (logger.isDebugEnabled) {
                        logger.debug("Too many files to queue, stopping at: ${file.path}")
                    }
                    return@processFilesRecursively false
                }
                add(file)
                true
            }) { directory -> canContainTest(directory, testScopeService, psiManager) }
        }
    }
}
