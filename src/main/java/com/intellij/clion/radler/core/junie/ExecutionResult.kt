package com.intellij.clion.radler.core.junie

/**
 * What running the tests at a path gave: either the run never started, or it started and its output and tests were
 * collected.
 */
sealed interface ExecutionResult

sealed class FailedToStart : ExecutionResult {
  data class InternalError(val message: String, val e: Exception?) : FailedToStart()

  class NoTestsWereFound : FailedToStart()

  class TooManyFilesToRun : FailedToStart()

  class TooMuchOutput : FailedToStart()

  class OutOfProjectFile : FailedToStart()

  data class BuildFailed(val buildLog: String) : FailedToStart()

  override fun toString(): String = javaClass.simpleName
}

sealed class StartedExecutionResults : ExecutionResult {
  abstract val stdout: String
  abstract val stderr: String
  abstract val tests: List<TestRun>

  data class Success(override val stdout: String, override val stderr: String, override val tests: List<TestRun>) : StartedExecutionResults()

  data class Failed(override val stdout: String, override val stderr: String, override val tests: List<TestRun>) : StartedExecutionResults()

  /** The process ended, but the test results did not arrive in time; only its output is known. */
  data class ResultCollectionTimeoutExceeded(override val stdout: String, override val stderr: String,
                                             override val tests: List<TestRun> = emptyList()) : StartedExecutionResults()
}

/** One test of a run, by its dotted name. */
sealed class TestRun {
  abstract val name: String

  data class Success(override val name: String) : TestRun()

  data class Failed(override val name: String) : TestRun()

  data class Ignored(override val name: String) : TestRun()
}
