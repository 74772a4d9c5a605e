/*
 * Runs every test in one source file through the IDE run machinery and suspends until a result
 * arrives. runAllInFile wraps the file in a PSI location, asks the CLion test producers for a run
 * configuration and hands its settings to executeRunConfiguration. That method resolves an
 * execution target on the EDT, builds an environment, checks that it can run, registers a deferred
 * result with the listener and starts the run. It then awaits that deferred and unregisters the
 * environment afterwards. Failures come back as error results from the logger, but cancellation is
 * rethrown.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.execution.ExecutionManager
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.ExecutionTargetManager
import com.intellij.execution.PsiLocation
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.execution.testing.CidrTestWithScopeElementsRunConfigurationProducer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TestConfigurationRunner(
  private val project: Project,
  private val executionListener: TestExecutionListener,
) {

  /**
   * Any exception except cancellation becomes an error result, including the RuntimeException
   * thrown when the file has no PSI.
   */
  suspend fun runAllInFile(testPath: VirtualFile): ExecutionResult {
    try {
      testConfigurationRunnerLogger.debug { "Running all tests in file: ${testPath.path}" }
      val context = getConfigurationContextForFile(testPath)
      testConfigurationRunnerLogger.debug { "Created configuration context for ${testPath.path}" }
      // Only producers of the CidrTestWithScopeElements type are considered; if none are
      // registered, an error result is returned before any PSI work.
      val producers = RunConfigurationProducer.EP_NAME.extensionList.filterIsInstance<CidrTestWithScopeElementsRunConfigurationProducer>()
      if (producers.isEmpty()) {
        return testConfigurationRunnerLogger.internalError("Failed to find run config producers, are CLion test plugins enabled?")
      }
      testConfigurationRunnerLogger.debug { "Creating configuration from context for file: ${testPath.path}" }
      // Creating a configuration from context inspects PSI which requires a read action.
      val configuration = readAction {
        // Producers are tried in extension-list order, and the first non-null configuration wins;
        // if every producer returns null, the elvis turns that into an error result.
        producers.firstNotNullOfOrNull { it.createConfigurationFromContext(context) }
      } ?: return testConfigurationRunnerLogger.internalError("failed to create a test run configuration for $testPath")
      return executeRunConfiguration(configuration.configurationSettings)
    }
    catch (e: Exception) {
      // Rethrowing keeps coroutine cancellation propagating instead of being reported as a failed
      // test run.
      if (e is CancellationException) {
        throw e
      }
      return testConfigurationRunnerLogger.internalError("failed to run tests: ${e.message}", e)
    }
  }

  /**
   * The context is built for the whole file, so producers see a file-level location rather than a
   * single test element.
   */
  private suspend fun getConfigurationContextForFile(virtualFile: VirtualFile): ConfigurationContext {
    val psiManager = project.serviceAsync<PsiManager>()
    val containingLoc = readAction {
      val file = psiManager.findFile(virtualFile) ?: return@readAction null
      PsiLocation(file)
    } ?: throw RuntimeException("failed to find PSI file for test path")
    return ConfigurationContext.createEmptyContextForLocation(containingLoc)
  }

  private suspend fun executeRunConfiguration(settings: RunnerAndConfigurationSettings): ExecutionResult {
    // The block yields an environment and a deferred. Early failures are wrapped in
    // already-completed deferreds so every path shares the await below, and env is null only when
    // no target was found.
    val (env, resultDeferred) = withContext(Dispatchers.EDT) {
      val target = project.serviceAsync<ExecutionTargetManager>().findTarget(settings.configuration)
                   ?: return@withContext null to CompletableDeferred(
        testConfigurationRunnerLogger.internalError("No execution target available for configuration: ${settings.name}"))

      val executionManager = project.serviceAsync<ExecutionManager>()
      if (ApplicationManager.getApplication().isUnitTestMode) {
        // Force compilation when running in unit test mode
        (executionManager as ExecutionManagerImpl).setForceCompilationInTests(true)
      }

      val executor = DefaultRunExecutor.getRunExecutorInstance()
      val env = ExecutionEnvironmentBuilder.create(executor, settings).target(target).build()
      if (!canRunConfiguration(env, target, settings)) {
        val error = testConfigurationRunnerLogger.internalError(
                                  "Cannot run the given test configuration on the given target. Please check the target and the test configuration.")
        return@withContext env to CompletableDeferred(error)
      }
      val resultDeferred = CompletableDeferred<ExecutionResult>()
      // Register the pending execution before restarting the run profile
      executionListener.registerPendingExecution(env, resultDeferred)
      executionManager.restartRunProfile(env)
      env to resultDeferred
    }

    try {
      // Suspends until whoever holds the registered deferred completes it; for early failures it
      // returns at once.
      return resultDeferred.await()
    } finally {
      // The finally clause removes the registration on success, failure or cancellation, so the
      // listener holds no stale entry for this environment.
      env?.let { executionListener.removePendingExecution(it) }
    }
  }

  /**
   * The target-manager check runs first and short-circuits; only if it passes is the
   * RunManagerImpl check run on the Default dispatcher.
   */
  private suspend fun canRunConfiguration(environment: ExecutionEnvironment, target: ExecutionTarget, settings: RunnerAndConfigurationSettings): Boolean {
    if (!project.serviceAsync<ExecutionTargetManager>().doCanRun(settings.configuration, target)) {
      return false
    }
    return withContext(Dispatchers.Default) {
      RunManagerImpl.canRunConfiguration(environment)
    }
  }
}

/**
 * This logger is shared at file level and also produces the error results returned by the runner.
 */
internal val testConfigurationRunnerLogger: Logger = Logger.getInstance(TestConfigurationRunner::class.java)
