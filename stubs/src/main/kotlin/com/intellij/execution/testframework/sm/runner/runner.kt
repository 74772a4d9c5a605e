// Stand-in of the host platform: the test tree of a run and the events of its changes.
package com.intellij.execution.testframework.sm.runner

import com.intellij.util.messages.Topic

/** A suite or a test of the tree; a test is passed, failed or ignored once it has finished. */
open class SMTestProxy(val name: String, val isSuite: Boolean, val parent: SMTestProxy?) {
  enum class State { NOT_RUN, RUNNING, PASSED, FAILED, IGNORED }

  val children: MutableList<SMTestProxy> = java.util.concurrent.CopyOnWriteArrayList()

  @Volatile
  var state: State = State.NOT_RUN

  init {
    parent?.children?.add(this)
  }

  val isDefect: Boolean get() = if (isSuite) children.any { it.isDefect } else state == State.FAILED

  val isIgnored: Boolean get() = if (isSuite) children.isNotEmpty() && children.all { it.isIgnored } else state == State.IGNORED

  /** Finished without a defect; an ignored test breaks nothing. */
  val isPassed: Boolean get() = if (isSuite) children.all { it.isPassed } else state == State.PASSED || state == State.IGNORED

  override fun toString(): String = "$name [$state]"

  class SMRootTestProxy : SMTestProxy("[root]", true, null)
}

interface SMTRunnerEventsListener {
  fun onTestingStarted(testsRoot: SMTestProxy.SMRootTestProxy)
  fun onTestingFinished(testsRoot: SMTestProxy.SMRootTestProxy)
  fun onTestsCountInSuite(count: Int)
  fun onTestStarted(test: SMTestProxy)
  fun onTestFinished(test: SMTestProxy)
  fun onTestFailed(test: SMTestProxy)
  fun onTestIgnored(test: SMTestProxy)
  fun onSuiteFinished(suite: SMTestProxy)
  fun onSuiteStarted(suite: SMTestProxy)
  fun onCustomProgressTestsCategory(categoryName: String?, testCount: Int)
  fun onCustomProgressTestStarted()
  fun onCustomProgressTestFailed()
  fun onCustomProgressTestFinished()
  fun onSuiteTreeNodeAdded(testProxy: SMTestProxy)
  fun onSuiteTreeStarted(suite: SMTestProxy)

  companion object {
    @JvmField
    val TEST_STATUS: Topic<SMTRunnerEventsListener> = Topic("test status", SMTRunnerEventsListener::class.java)
  }
}
