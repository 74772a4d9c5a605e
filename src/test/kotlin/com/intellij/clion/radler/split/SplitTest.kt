/*
 * Checks the split front end by running host extensions with and without idea.platform.prefix set
 * to JetBrainsClient. commands chains five extension queries with --: the about and feedback
 * descriptions, typing assist applicability, the syntax highlighter for each file, and the
 * identifier highlighting unsuppressor. project() writes the files those queries name.
 */
package com.intellij.clion.radler.split

import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

class SplitTest {
  private val commands = arrayOf("ext", "aboutPopupDescriptionProvider", "--", "ext", "feedbackDescriptionProvider", "--",
                                 "ext", "typingAssistOptionsProvider", "a.c", "notes.txt", "--", "ext", "lang.syntaxHighlighterFactory", "a.c", "b.h", "c.mm", "--",
                                 "ext", "thinIdentifierHighlightingUnsuppressor")

  /**
   * Each file holds just a newline; only its extension matters to the queries.
   */
  private fun project() = createTempDirectory("split").apply { listOf("a.c", "b.h", "c.mm", "notes.txt").forEach { resolve(it).writeText("\n") } }

  @Test
  fun `the split front end runs in the client and answers the host's questions`() {
    val lines = withProperties("idea.platform.prefix" to "JetBrainsClient") { runHostIn(project(), *commands) }
    assertTrue(lines.any { it.endsWith("CppDummyFrontendSplitActivity: [Cpp] Running 'frontend.split' activity") } && lines.none { "Assertion failed" in it })
    assertTrue("[about] C++ engine: Nova" in lines && "[feedback] C++ engine: Nova" in lines && "[identifierHighlighting] unsuppressed true" in lines)
    assertTrue("[typingAssist] a.c applicable true" in lines && "[typingAssist] notes.txt applicable false" in lines)
    // OCSyntaxHighlighter's text is cut down to its kind: .c gives C, .h gives CPP and .mm gives
    // OBJ_CPP.
    assertEquals(listOf("a.c C", "b.h CPP", "c.mm OBJ_CPP"),
                 lines.filter { it.startsWith("[highlighter]") }.map { it.removePrefix("[highlighter] ").replace(Regex("OCSyntaxHighlighter\\(kind=(\\w+), standard=null\\)"), "$1") })
  }

  @Test
  fun `outside the client the split front end is not loaded`() {
    // Without the client prefix the about line reads Classic, and the unsuppressor prints nothing.
    val lines = runHostIn(project(), "ext", "aboutPopupDescriptionProvider", "--", "ext", "thinIdentifierHighlightingUnsuppressor")
    assertEquals(listOf("[about] C++ engine: Classic"), lines.filter { it.startsWith("[about]") }) // the core part's line alone
    assertTrue(lines.none { it.startsWith("[identifierHighlighting]") || "frontend.split" in it }, lines.toString())
  }
}
