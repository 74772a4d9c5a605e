/*
 * Runs the performance commands through commandProvider and checks the log lines of
 * RadWaitForSymbolsCommand and RadCaptureIndexingMetricsCommand, once with a loaded backend that
 * reports progress and once without a backend file.
 */
package com.intellij.clion.radler.performance

import com.intellij.idea.runHost
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.createTempFile
import kotlin.io.path.writeText

class PerformanceTest {
  @Test
  fun `waiting for symbols relays the backend's progress until the solution is loaded`() {
    val backend = createTempFile("backend", ".properties").apply {
      writeText("""
        loaded=true
        radSymbolsModel.notifyResolveReferencesWorkAmount=[{"workAmount":2}]
        radSymbolsModel.notifyResolveReferencesProgress=[{"processed":1},{"processed":2}]
      """.trimIndent())
    }
    val lines = withProperties("standin.backend" to backend.toString()) { runHost("ext", "commandProvider", "%waitForSymbols") }
      .filter { "RadWaitForSymbolsCommand: " in it }.map { it.substringAfter("RadWaitForSymbolsCommand: ").replace(Regex("\\d+ ms"), "N ms") }
    // workAmount 2 gives the first line, each processed event gives one progress line, and
    // loaded=true lets the wait finish.
    assertEquals(listOf("Resolving references in 2 files", "Resolved references in 1 of 2 files", "Resolved references in 2 of 2 files",
                        "Symbols are ready after N ms"), lines)
  }

  @Test
  fun `without a loaded solution the symbols are not ready within the timeout`() {
    // 200 is the wait given to %captureIndexingMetrics. With no backend the solution is not
    // loaded, so the reported wait must be 200 to 299 ms.
    val lines = runHost("ext", "commandProvider", "%captureIndexingMetrics", "200")
    assertTrue(lines.any { it.matches(Regex(".*RadCaptureIndexingMetricsCommand: Indexing metrics: ready=false, files=0, resolved=0, waited=2\\d\\d ms")) }, lines.toString())
  }
}
