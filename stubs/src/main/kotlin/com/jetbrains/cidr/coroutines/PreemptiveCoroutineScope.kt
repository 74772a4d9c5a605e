// Stand-in of the host platform: a scope in which a new launch cancels the one before.
package com.jetbrains.cidr.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PreemptiveCoroutineScope(name: String, private val scope: CoroutineScope) {
  private var last: Job? = null

  /** Cancels the previous launch and launches [action], which starts once the previous one has ended. */
  fun launchCancelling(action: suspend CoroutineScope.() -> Unit): Job = synchronized(this) {
    val previous = last?.also { it.cancel() }
    scope.launch {
      previous?.join()
      action()
    }.also { last = it }
  }
}
