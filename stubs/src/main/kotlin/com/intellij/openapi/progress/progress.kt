// Stand-in of the host platform: blocking calls into coroutines.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }

/** Where a long task shows its progress and learns that the user cancelled it. */
interface ProgressIndicator {
  val isCanceled: Boolean
}

/** An indicator nobody sees or cancels. */
class EmptyProgressIndicator : ProgressIndicator {
  override val isCanceled: Boolean get() = false
}
