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
