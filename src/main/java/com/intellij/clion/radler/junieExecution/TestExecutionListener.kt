/*
 * Turns runs started for a caller into an ExecutionResult delivered through a CompletableDeferred.
 * The caller first registers an ExecutionEnvironment with its deferred. The execution callbacks
 * then either complete it with a failure when the process never starts, or attach output and
 * test-event collection when it does. Stdout and stderr are gathered from the process handler,
 * while a TestResultCollector on the project message bus reads the finished test tree. On
 * termination the two are combined into a success, failure or timeout result, so registration has
 * to happen before processStarted fires, or the run is ignored.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.FailedToStart
import com.intellij.clion.radler.core.junie.StartedExecutionResults
import com.intellij.clion.radler.core.junie.TestRun
import com.intellij.execution.ExecutionListener
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.cidr.CidrRunnerBundle
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

private val logger = logger<TestExecutionListener>()

class TestExecutionListener : ExecutionListener {
    // processNotStarted and removePendingExecution remove entries here, but processStarted only
    // reads them. After a normal start, the entry stays until removePendingExecution is called.
    private val pendingExecutions = ConcurrentHashMap<ExecutionEnvironment, CompletableDeferred<ExecutionResult>>()
    // Holds one collector per registered environment. setupOutputCollection falls back to a fresh
    // collector when the entry is gone, and that fresh collector is not stored back here.
    private val testCollectors = ConcurrentHashMap<ExecutionEnvironment, TestResultCollector>()

    // Registering the same environment again replaces both the deferred and the collector, so the
    // earlier deferred is no longer reached through these maps.
    fun registerPendingExecution(environment: ExecutionEnvironment, deferred: CompletableDeferred<ExecutionResult>) {
        pendingExecutions[environment] = deferred
        testCollectors[environment] = TestResultCollector()
    }

    // Returns null when nothing was registered. Removing the entry does not cancel the deferred.
    // It also does not detach a process listener already attached by setupOutputCollection, which
    // still completes that deferred on termination.
    fun removePendingExecution(environment: ExecutionEnvironment): CompletableDeferred<ExecutionResult>? {
        testCollectors.remove(environment)
        return pendingExecutions.remove(environment)
    }

    // Removing the deferred before launching means the coroutine below is its only completer here.
    // The collector is dropped even when no deferred was pending.
    override fun processNotStarted(executorId: String, env: ExecutionEnvironment, cause: Throwable?) {
        super.processNotStarted(executorId, env, cause)
        val deferred = pendingExecutions.remove(env)
        if (deferred != null) {
            val project = env.project
            val scopeHolder = project.service<TestExecutionManager>()
            // The work runs on the TestExecutionManager's serviceScope because reading the build
            // log suspends while the build console is still running. This callback therefore
            // returns at once, and the deferred completes later.
            scopeHolder.serviceScope.launch(Dispatchers.EDT) {
                logger.warn("Process not started for environment: $env, cause: $cause")
                if (cause != null) {
                    // A known cause reaches whoever awaits the deferred as the thrown exception.
                    deferred.completeExceptionally(cause)
                } else {
                    // With no cause, a failure to start is treated as a build failure. The build
                    // console text, shortened to BUILD_LOG_MAX_CHARS characters, is attached.
                    val buildLog = extractBuildLogFromMessagesToolWindow(project, BUILD_LOG_MAX_CHARS)
                    deferred.complete(FailedToStart.BuildFailed(buildLog))
                }
            }
        }
        testCollectors.remove(env)
    }

    override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {
        super.processStarted(executorId, env, handler)
        logger.debug { "Process started for environment: $env" }

        val deferred = pendingExecutions[env]
        if (deferred != null) {
            // Output and test collection are attached only for environments registered through
            // registerPendingExecution.
            setupOutputCollection(handler, deferred, env)
        }
    }

    override fun processTerminated(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) {
        super.processTerminated(executorId, env, handler, exitCode)
        logger.debug { "Process terminated for environment: $env with exit code: $exitCode" }
    }

    private fun setupOutputCollection(
        handler: ProcessHandler,
        deferred: CompletableDeferred<ExecutionResult>,
        env: ExecutionEnvironment
    ) {
        val stdout = StringBuilder()
        val stderr = StringBuilder()

        // get or create test collector
        val collector = testCollectors[env] ?: TestResultCollector()

        // register listener for test events
        val connection = env.project.messageBus.connect()
        connection.subscribe(SMTRunnerEventsListener.TEST_STATUS, collector)

        // monitor process output
        handler.addProcessListener(object : ProcessListener {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                logger.debug { "Received output of type $outputType: ${event.text}" }
                // accumulate output
                when (outputType) {
                    ProcessOutputTypes.STDOUT -> {
                        stdout.append(event.text)
                    }
                    ProcessOutputTypes.STDERR -> {
                        stderr.append(event.text)
                    }
                }
            }

            override fun processTerminated(event: ProcessEvent) {
                logger.debug { "Process terminated with exit code: ${event.exitCode}" }

                // wait for test results to be collected with a timeout
                val resultsAnalysis = runBlockingCancellable {
                    withTimeoutOrNull(10000) { // 10-second timeout
                        collector.finalTestResults.await()
                    }
                }
                // The collector is done with this run's test events, so it stops listening.
                connection.disconnect()

                if (resultsAnalysis == null) {
                    // timed out waiting for test results
                    logger.warn("Timed out waiting for test results. Output: $stdout, $stderr")
                    // The timeout result still carries all stdout and stderr captured up to
                    // termination.
                    deferred.complete(StartedExecutionResults.ResultCollectionTimeoutExceeded(stdout.toString(), stderr.toString()))
                } else {
                    // Pass or fail follows the root proxy's isPassed, not the collected list. A
                    // failing root whose leaves all passed still yields Failed.
                    val results = if (resultsAnalysis.rootResultGreen) {
                        StartedExecutionResults.Success(stdout.toString(), stderr.toString(), resultsAnalysis.testRuns)
                    } else {
                        StartedExecutionResults.Failed(stdout.toString(), stderr.toString(), resultsAnalysis.testRuns)
                    }
                    deferred.complete(results)
                    logger.debug { "Test results collected: $results" }
                }
            }
        })
    }

    // Returns the build console's text shortened to maxLength, or EMPTY_BUILD_LOG when the tool
    // window, tab or console is missing or any exception is thrown. It checks every 100 ms until
    // the console stops running, so it can suspend for as long as the build takes.
    internal suspend fun extractBuildLogFromMessagesToolWindow(project: Project, maxLength: Int): String {
        return try {
            val toolWindowManager = project.serviceAsync<ToolWindowManager>()
            // find Messages tool window
            val messagesWindow = toolWindowManager.getToolWindow("Messages")
            if (messagesWindow == null) {
                logger.warn("Messages tool window not found for build log collection")
                return EMPTY_BUILD_LOG
            }

            // get contents of the Messages tool window
            val contents = messagesWindow.contentManager.contents

            // find the build log content tab
            val buildMessagesTabName = CidrRunnerBundle.message("build.logToolWindowName")
            // The tab is matched by its localized display name from CidrRunnerBundle, so a
            // differently named tab is not found.
            val buildContent = contents.firstOrNull { it.displayName == buildMessagesTabName }
            if (buildContent == null) {
                logger.warn("Build content not found for build log collection")
                return EMPTY_BUILD_LOG
            }

            // Recursively find ConsoleView in the component tree
            val component = buildContent.component
            val consoleView = findConsoleViewInComponent(component)

            // check if we found a ConsoleViewImpl
            if (consoleView == null || consoleView !is ConsoleViewImpl) {
                logger.warn("Failed to find ConsoleViewImpl in Messages tool window for build log collection")
                return EMPTY_BUILD_LOG
            }

            // wait for the build to finish
            while (consoleView.isRunning) {
                delay(100.milliseconds)
            }

            //ensure all text is flushed
            consoleView.flushDeferredText()

            // read the entire build log content as text document
            val document: Document? = consoleView.editor?.document
            val text = document?.text ?: EMPTY_BUILD_LOG
            // Text longer than maxLength is cut down with an ellipsis, and shorter text is
            // returned unchanged.
            return StringUtil.shortenPathWithEllipsis(text, maxLength)
        } catch (e: Exception) {
            logger.warn("Failed to extract build log from Messages tool window", e)
            return EMPTY_BUILD_LOG
        }
    }

    // recursively find ConsoleView in component hierarchy
    private fun findConsoleViewInComponent(component: Any?): ConsoleView? {
        // A depth-first search in child order, so the first ConsoleView found wins. A component
        // that is neither a ConsoleView nor a Container yields null.
        if (component == null) return null

        // check if this component is a ConsoleView
        if (component is com.intellij.execution.ui.ConsoleView) {
            return component
        }

        // if it's a Container, recursively search through child components
        if (component is java.awt.Container) {
            for (i in 0 until component.componentCount) {
                val child = component.getComponent(i)
                // recursively search in child component
                // if found, return the found ConsoleView
                findConsoleViewInComponent(child)?.let { return it }
            }
        }

        return null
    }

    // Listens for test events but builds the result only once, in onTestingFinished, by walking
    // the completed tree. It then completes finalTestResults, which processTerminated in the
    // output listener awaits.
    internal class TestResultCollector : SMTRunnerEventsListener {
        private val testRuns = mutableListOf<TestRun>()
        /**
         * Stays true until onTestingFinished copies the root's status.
         */
        private var rootResultGreen = true
        val finalTestResults = CompletableDeferred<CollectedTestRuns>()

        override fun onTestingStarted(testsRoot: SMTestProxy.SMRootTestProxy) {
            logger.debug { "Testing started: ${testsRoot.name}" }
        }

        override fun onTestingFinished(testsRoot: SMTestProxy.SMRootTestProxy) {
            logger.debug { "Testing finished: ${testsRoot.name}" }
            rootResultGreen = testsRoot.isPassed
            processTestsRecursively(testsRoot)
            finalTestResults.complete(CollectedTestRuns(testRuns, rootResultGreen))
        }

        /**
         * Only leaves are recorded, and suites are just descended into. The checks run in the
         * order ignored, defect, passed, so a leaf that is both ignored and defective is recorded
         * as Ignored.
         */
        private fun processTestsRecursively(node: SMTestProxy) {
            if (!node.isSuite) {
                if (node.isIgnored) {
                    testRuns.add(TestRun.Ignored(collectFullName(node)))
                } else if (node.isDefect) {
                    testRuns.add(TestRun.Failed(collectFullName(node)))
                } else if (node.isPassed) {
                    testRuns.add(TestRun.Success(collectFullName(node)))
                } else {
                    logger.warn("Unknown test type detected $node")
                }
            } else {
                // find children of the given test node and start processing it recursively
                node.children.forEach { processTestsRecursively(it) }
            }
        }

        /**
         * Joins names with dots from the topmost ancestor below "[root]". For a test "adds" in
         * suite "MathTest" directly under "[root]", the parent's name is "MathTest", whose own
         * parent is the root, so the result is "MathTest.adds".
         */
        private fun collectFullName(node: SMTestProxy): String {
            val parent = node.parent
            return if (parent == null || parent.name == "[root]") {
                node.name
            } else {
                "${collectFullName(parent)}.${node.name}"
            }
        }

        /**
         * This and the following empty overrides only satisfy the listener interface, and these
         * events do not affect the collected result.
         */
        override fun onTestsCountInSuite(count: Int) {
            // track number of tests in suite (not needed for simple collection)
        }

        override fun onCustomProgressTestsCategory(categoryName: String?, testCount: Int) {
            // not needed for result collection
        }

        override fun onCustomProgressTestStarted() {
            // not needed for result collection
        }

        override fun onCustomProgressTestFailed() {
            // not needed for result collection
        }

        override fun onCustomProgressTestFinished() {
            // not needed for result collection
        }

        override fun onSuiteTreeNodeAdded(testProxy: SMTestProxy) {
            // not needed for result collection
        }

        override fun onSuiteTreeStarted(suite: SMTestProxy) {
            // not needed for result collection
        }

        /**
         * The started, finished, failed, ignored and suite callbacks only log full names. The
         * recorded runs come solely from the tree walk at testing finished.
         */
        override fun onTestStarted(test: SMTestProxy) {
            logger.debug { "Test started: ${collectFullName(test)}" }
        }

        override fun onTestFinished(test: SMTestProxy) {
            logger.debug { "Test finished: ${collectFullName(test)}" }
        }

        override fun onTestFailed(test: SMTestProxy) {
            logger.debug { "Test failed: ${collectFullName(test)}" }
        }

        override fun onTestIgnored(test: SMTestProxy) {
            logger.debug { "Test ignored: ${collectFullName(test)}" }
        }

        override fun onSuiteStarted(suite: SMTestProxy) {
            logger.debug { "Suite started: ${collectFullName(suite)}" }
        }

        override fun onSuiteFinished(suite: SMTestProxy) {
            logger.debug { "Suite finished: ${collectFullName(suite)}" }
        }
    }

    // Pairs the leaf results with the root's overall status, which alone decides between Success
    // and Failed.
    internal data class CollectedTestRuns(
        val testRuns: List<TestRun>,
        val rootResultGreen: Boolean
    )

    companion object {
        /**
         * Maximum length, in characters, of the build log attached to a BuildFailed result.
         */
        private const val BUILD_LOG_MAX_CHARS = 10000
        /**
         * Returned by extractBuildLogFromMessagesToolWindow whenever the log cannot be read.
         */
        private const val EMPTY_BUILD_LOG = ""
    }
}
