/*
 * Runs the host with extension commands and checks the customizations they report: renamed
 * debugger thread actions, product resource URLs, and default tool-window layouts.
 */
package com.intellij.clion.ide.customization

import com.intellij.idea.runHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CustomizationTest {
  @Test
  fun `debugger freeze and thaw actions are renamed, others keep their text`() {
    // Builds the five debugger ids from a shared prefix; the unrelated action added afterwards
    // shows that ids outside this set keep their own text.
    val ids = listOf("FreezeInactiveThreadsAction", "FreezeInactiveThreadsAmongSelected", "ThawAllThreadsAction",
                     "FreezeActiveThreadAction", "ThawActiveThreadAction").map { "Debugger.$it" }
    val lines = runHost("ext", "IdeUICustomization", *ids.toTypedArray(), "Some.Other.Action")
    assertTrue("[action] Debugger.ThawAllThreadsAction: Thaw All Threads" in lines)
    assertTrue("[action] Debugger.FreezeInactiveThreadsAmongSelected: Freeze Inactive Threads Among Selected" in lines)
    // Exactly the five Debugger actions must report new text, so one renamed too many or too few
    // changes the count.
    assertEquals(5, lines.count { it.startsWith("[action] Debugger.") && !it.endsWith("(own text)") })
    assertTrue("[action] Some.Other.Action: (own text)" in lines)
  }

  @Test
  fun `product urls are resolved from the base web site`() {
    val lines = runHost("ext", "ExternalProductResourceUrls")
    assertTrue("[url] help: https://www.jetbrains.com/help/clion/" in lines)
    assertTrue("[url] getting started: https://www.jetbrains.com/clion/learning-center/" in lines)
    assertTrue("[url] keyboard shortcuts PDF: https://www.jetbrains.com/clion/documentation/docs/CLion_ReferenceCard.pdf" in lines)
    assertTrue("[url] patch base: https://download.jetbrains.com/cpp/" in lines)
    assertTrue("[url] what's new page: null" in lines)
    assertTrue("[url] tracker project: CPP" in lines)
  }

  @Test
  fun `CMake and Meson tool windows are placed in the V2 layout only`() {
    val lines = runHost("ext", "defaultToolWindowLayout")
    // A dash marks an empty side; only the V2 layout places Meson on the right and CMake at the
    // bottom.
    assertTrue("[layout] V1 right: - | bottom: -" in lines)
    assertTrue("[layout] V2 right: Meson | bottom: CMake" in lines)
  }
}
