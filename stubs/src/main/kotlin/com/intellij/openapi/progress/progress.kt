// Stand-in of the host platform: blocking calls into coroutines.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }

/** The progress of blocking work, which it may check to stop early. */
interface ProgressIndicator

/** Runs the blocking [action] with a progress indicator. */
suspend fun <T> coroutineToIndicator(action: (ProgressIndicator) -> T): T = action(object : ProgressIndicator {})
