// Stand-in of the host platform: blocking calls into coroutines.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }

class ProgressManager private constructor() {
  /** Runs [process] with [indicator] as this thread's progress. */
  fun <T> runProcess(process: com.intellij.openapi.util.Computable<T>, indicator: ProgressIndicator): T = process.compute()

  companion object {
    @JvmStatic
    fun getInstance(): ProgressManager = ProgressManager()

    @JvmStatic
    fun checkCanceled() {}
  }
}

private val blockingScope = ThreadLocal<CoroutineScope>()

/** The scope of the blocking context this thread runs in; outside one, a scope of the application. */
fun currentThreadCoroutineScope(): CoroutineScope = blockingScope.get() ?: com.intellij.openapi.application.application.childScope()

/** Runs [action] with a scope for [currentThreadCoroutineScope], then waits for what was launched in it. */
fun <T> blockingContextScope(action: () -> T): T = runBlocking {
  blockingScope.set(this)
  try {
    action()
  }
  finally {
    blockingScope.remove()
  }
}

/** Where a long task shows its progress and learns that the user cancelled it. */
interface ProgressIndicator {
  val isCanceled: Boolean
}

/** An indicator nobody sees or cancels. */
class EmptyProgressIndicator : ProgressIndicator {
  override val isCanceled: Boolean get() = false
}
