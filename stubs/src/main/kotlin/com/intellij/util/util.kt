// Stand-in of the host platform: system facts, three-valued answers, a coroutine scope as a disposable.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

object SystemProperties {
  @JvmStatic
  fun getUserHome(): String = System.getProperty("user.home")
}

enum class ThreeState { YES, NO, UNSURE }

/** A disposable disposed when the scope's job completes (or is cancelled). */
fun CoroutineScope.asDisposable(): Disposable = Disposer.newDisposable("scope").also { coroutineContext.job.invokeOnCompletion { _ -> Disposer.dispose(it) } }
