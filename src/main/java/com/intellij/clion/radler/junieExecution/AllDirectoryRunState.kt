/*
 * Merges the results of running tests file by file across a directory into one combined result.
 * Each addResult call either only logs a FailedToStart result or records a started run: its tests
 * are kept, its output is added to the shared logs under a file header, and processedFiles goes up
 * by one. After all files are added, toExecutionResult builds the combined result.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.FailedToStart
import com.intellij.clion.radler.core.junie.StartedExecutionResults
import com.intellij.clion.radler.core.junie.TestRun
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.vfs.VirtualFile

class AllDirectoryRunState {
  private val stdout = StringBuilder()
  private val stderr = StringBuilder()
  /**
   * Set once any started run is Failed and never cleared, so a single failure makes the combined
   * result Failed.
   */
  private var hasAnyExitedWithError: Boolean = false
  /**
   * Counts only files whose run started; FailedToStart results do not increase it.
   */
  var processedFiles = 0
    private set
  private val testResults: MutableList<TestRun> = ArrayList()

  fun addResult(file: VirtualFile, result: ExecutionResult) {
    when (result) {
      is FailedToStart -> {
        if (allDirectoryRunStateLogger.isDebugEnabled) {
          allDirectoryRunStateLogger.debug("Internal error in directory, skipping $file -- $result")
        }
      }

      is StartedExecutionResults -> {
        processSuccessfulExecution(file, result)
      }
    }
  }

  private fun processSuccessfulExecution(
    file: VirtualFile,
    result: StartedExecutionResults,
  ) {
    if (result is StartedExecutionResults.Failed) {
      hasAnyExitedWithError = true
    }
    if (allDirectoryRunStateLogger.isDebugEnabled) {
      allDirectoryRunStateLogger.debug("Received results for ${file.name} -- $result")
    }
    testResults.addAll(result.tests)
    processedFiles += 1
    appendOutput(file, result)
  }

  private fun appendOutput(file: VirtualFile, result: StartedExecutionResults) {
    if (result.stdout.isNotEmpty()) {
      // Each file's output gets a header naming its path, so the combined log shows where the text
      // came from; empty output gets no header.
      stdout.append("### File ${file.path} ###\n")
      stdout.append(result.stdout)
    }
    if (result.stderr.isNotEmpty()) {
      stderr.append("### File ${file.path} ###\n")
      stderr.append(result.stderr)
    }
  }

  /**
   * Example: for three files that end Success, Failed and Success, the result is Failed and holds
   * the output and tests of all three.
   */
  fun toExecutionResult(): ExecutionResult =
    if (hasAnyExitedWithError) {
      StartedExecutionResults.Failed(
        stdout = stdout.toString(),
        stderr = stderr.toString(),
        tests = testResults,
      )
    }
    else {
      StartedExecutionResults.Success(
        stdout = stdout.toString(),
        stderr = stderr.toString(),
        tests = testResults,
      )
    }

  /**
   * Length of both logs combined, file headers included.
   */
  fun getConsoleLogSize(): Int = stdout.length + stderr.length

}

internal val allDirectoryRunStateLogger = logger<AllDirectoryRunState>()
