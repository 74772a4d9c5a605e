/*
 * Two performance-script commands share one wait. Listeners store the backend's announced file
 * count and its resolved count in atomics, and a polling loop compares the two. Each command then
 * writes one log line: the wait command reports readiness and elapsed time, and the metrics
 * command reports all four values.
 */
package com.intellij.clion.radler.performance

import com.intellij.clion.radler.core.protocol.RadSymbolsHost
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.performancePlugin.AbstractCommand
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicInteger

/** What the backend reported while the symbols were being built, and whether they got ready in time. */
private class SymbolsProgress(val ready: Boolean, val workAmount: Int, val processed: Int, val millis: Long)

/**
 * Waits until the solution is loaded and the backend has resolved references in all the files it announced, at most
 * the milliseconds the command's first argument gives (10000 by default), logging each notification.
 */
private suspend fun waitForSymbols(project: Project, text: String, log: (String) -> Unit): SymbolsProgress {
  /**
   * The timeout is the second space-separated token of the command text, so text "x 5000" waits
   * 5000 ms; a missing or non-numeric token falls back to 10000.
   */
  val timeout = text.split(' ').getOrNull(1)?.toLongOrNull() ?: 10_000
  val start = System.currentTimeMillis()
  val host = RadSymbolsHost.getInstance(project)
  /**
   * This lifetime owns both listeners.
   */
  val lifetime = LifetimeDefinition()
  val workAmount = AtomicInteger()
  val processed = AtomicInteger()
  host.addResolveReferencesWorkAmountListener(lifetime) {
    workAmount.set(it.workAmount)
    log("Resolving references in ${it.workAmount} files")
  }
  host.addResolveReferencesProgressListener(lifetime) {
    processed.set(it.processed)
    log("Resolved references in ${it.processed} of ${workAmount.get()} files")
  }
  try {
    val ready = withTimeoutOrNull(timeout) {
      // Polls every 20 ms. Before any work amount is announced, both counters are 0 and 0 < 0 is
      // false, so only the solution-loaded check keeps the loop going.
      while (!project.solution.isLoaded.hasTrueValue || processed.get() < workAmount.get()) delay(20)
    } != null
    return SymbolsProgress(ready, workAmount.get(), processed.get(), System.currentTimeMillis() - start)
  }
  finally {
    // Runs on success, timeout or cancellation alike, so the listeners never outlive the wait.
    lifetime.terminate()
  }
}

internal class RadWaitForSymbolsCommand(text: String, line: Int) : AbstractCommand(text, line) {
  override suspend fun execute(project: Project) {
    val log = LoggerInfoFunction(Logger.getInstance(RadWaitForSymbolsCommand::class.java))
    val progress = waitForSymbols(project, text, log)
    log(if (progress.ready) "Symbols are ready after ${progress.millis} ms" else "Symbols are not ready after ${progress.millis} ms")
  }
}

internal class RadCaptureIndexingMetricsCommand(text: String, line: Int) : AbstractCommand(text, line) {
  override suspend fun execute(project: Project) {
    val log = LoggerInfoFunction(Logger.getInstance(RadCaptureIndexingMetricsCommand::class.java))
    val progress = waitForSymbols(project, text, log)
    log("Indexing metrics: ready=${progress.ready}, files=${progress.workAmount}, resolved=${progress.processed}, waited=${progress.millis} ms")
  }
}
