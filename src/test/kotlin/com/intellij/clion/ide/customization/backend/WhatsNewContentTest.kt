/*
 * Runs the what's-new content provider and checks that content is available and that a known
 * section heading appears, matched by prefix.
 */
package com.intellij.clion.ide.customization.backend

import com.intellij.idea.runHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WhatsNewContentTest {
  @Test
  fun `the product's what's new content is found and read`() {
    val lines = runHost("ext", "WhatsNewInVisionContentProvider")
    assertTrue("[whats-new] available: true" in lines)
    assertTrue(lines.any { it.startsWith("[whats-new] CMake and Meson tool windows | ") })
  }
}
