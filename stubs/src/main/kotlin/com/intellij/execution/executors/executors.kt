// Stand-in of the host platform: the ways to run a configuration.
package com.intellij.execution.executors

open class Executor(val id: String)

class DefaultRunExecutor : Executor("Run") {
  companion object {
    fun getRunExecutorInstance(): Executor = DefaultRunExecutor()
  }
}
