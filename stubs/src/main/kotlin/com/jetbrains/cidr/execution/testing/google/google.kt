// Stand-in of the host platform: Google Test support: its language supports (`cidr.testing.googleTestLanguageSupport`),
// its test names and scope elements, the producer of its configurations, and reading its output into the test tree.
package com.jetbrains.cidr.execution.testing.google

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.SMTestProxy.State
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Key
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.execution.testing.CidrTestLanguageSupport
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement
import com.jetbrains.cidr.execution.testing.CidrTestScopeElementImpl
import com.jetbrains.cidr.execution.testing.CidrTestWithScopeElementsRunConfigurationProducer
import java.util.function.Function

interface GoogleTestLanguageSupport : CidrTestLanguageSupport {
  fun findTestScopeElementsSync(findPath: String, configName: String, metainfo: String?, project: Project, scope: GlobalSearchScope,
                                generator: Function<CidrTestScopeElementImpl, CidrTestScopeElementImpl.AbstractPropertiesGenerator>): Collection<out CidrTestScopeElement>

  fun collectAllSuiteNames(project: Project, conditionForSuiteName: Condition<String>?): Set<String>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<GoogleTestLanguageSupport> = ExtensionPointName("cidr.testing.googleTestLanguageSupport")
  }
}

object CidrGoogleTestElements {
  @JvmStatic
  fun createTestScopeElementForSuiteAndTest(suite: String?, test: String?): CidrTestScopeElement? =
    if (suite == null && test == null) null else CidrTestScopeElementImpl(suite, test, null) { listOfNotNull(suite, test).joinToString(".") }
}

/** A Google Test name taken apart: `Suite.Test`, typed `Suite/0.Test`, value-parameterised `Inst/Suite.Test/0`, or a suite. */
class CidrGoogleTestLinker private constructor(val suite: String?, val test: String?, val instantiation: String?, val isTyped: Boolean) {
  companion object {
    @JvmStatic
    fun create(path: String): CidrGoogleTestLinker {
      val test = path.substringAfter('.', "").substringBefore('/').ifEmpty { null }
      val parts = path.substringBefore('.').split('/').filter(String::isNotEmpty)
      return when {
        parts.size < 2 -> CidrGoogleTestLinker(parts.firstOrNull(), test, null, false)
        parts.last().all(Char::isDigit) -> CidrGoogleTestLinker(parts[parts.size - 2], test, parts.last(), true)
        else -> CidrGoogleTestLinker(parts[1], test, parts[0], false)
      }
    }
  }
}

class CidrGoogleTestRunConfigurationProducer : CidrTestWithScopeElementsRunConfigurationProducer() {
  override val languageSupports: List<CidrTestLanguageSupport> get() = GoogleTestLanguageSupport.EP_NAME.extensionList

  override fun programParameters(pattern: String): List<String> = listOf("--gtest_filter=$pattern")
}

/** Reads a test program's Google Test lines (`[ RUN ]`, `[ OK ]`, `[ FAILED ]`, `[ SKIPPED ]`) into the test tree, told on TEST_STATUS. */
class CidrGoogleTestEventsConverter(project: Project) : ProcessListener {
  private val events = project.messageBus.syncPublisher(SMTRunnerEventsListener.TEST_STATUS)
  private val root = SMTestProxy.SMRootTestProxy()
  private val line = Regex("""^\[\s*(RUN|OK|FAILED|SKIPPED)\s*] ([^.\s]+)\.(\S+)""")

  fun start(): Unit = events.onTestingStarted(root)

  @Synchronized
  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    val (kind, suiteName, testName) = line.find(event.text)?.destructured ?: return
    val known = root.children.firstOrNull { it.name == suiteName }?.children?.lastOrNull { it.name == testName }
    val running = known?.takeIf { it.state == State.RUNNING }
    // The summary at the end names finished tests again.
    if (kind == "RUN" || kind == "SKIPPED" && known == null) {
      val suite = root.children.firstOrNull { it.name == suiteName } ?: SMTestProxy(suiteName, true, root).also(events::onSuiteStarted)
      val test = SMTestProxy(testName, false, suite)
      if (kind != "RUN") return ignore(test)
      test.state = State.RUNNING
      events.onTestStarted(test)
    }
    else if (running != null) when (kind) {
      "SKIPPED" -> ignore(running)
      "OK" -> finish(running, State.PASSED)
      else -> finish(running, State.FAILED)
    }
  }

  private fun ignore(test: SMTestProxy) {
    test.state = State.IGNORED
    events.onTestIgnored(test)
  }

  private fun finish(test: SMTestProxy, state: State) {
    test.state = state
    if (state == State.FAILED) events.onTestFailed(test)
    events.onTestFinished(test)
  }

  /** A test still running when the program ends has failed. */
  @Synchronized
  override fun processTerminated(event: ProcessEvent) {
    for (suite in root.children) {
      suite.children.filter { it.state == State.RUNNING }.forEach { finish(it, State.FAILED) }
      events.onSuiteFinished(suite)
    }
    events.onTestingFinished(root)
  }
}
