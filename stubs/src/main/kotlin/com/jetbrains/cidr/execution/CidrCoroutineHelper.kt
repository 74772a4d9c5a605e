// Stand-in of the host platform: processes run from coroutines.
package com.jetbrains.cidr.execution

import com.intellij.execution.process.ProcessHandler

object CidrCoroutineHelper {
  /** Starts the process of [supplier], runs [block] with it and destroys the process if it still runs afterwards. */
  suspend fun <T> withProcessHandleDestroy(supplier: () -> ProcessHandler, block: suspend (ProcessHandler) -> T): T {
    val handler = supplier()
    try {
      return block(handler)
    }
    finally {
      handler.destroyProcess()
    }
  }
}
