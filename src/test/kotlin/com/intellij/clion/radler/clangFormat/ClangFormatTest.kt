/*
 * Checks the clang-format integration by running host extensions on projects built by
 * codeStyleProject, which writes the code style XML the host reads. SUPPORT and IMPORT are the two
 * backend keys the tests set up and then read back from [codeStyle] lines. The predefined-style
 * tests check which keys change and whether a .clang-format is written. The provider tests check
 * the exported text and the two-way sync between SUPPORT and ClangFormatSettings ENABLED. The
 * modifier test checks which files take their style from .clang-format.
 */
package com.intellij.clion.radler.clangFormat

import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.io.path.createTempFile
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * Backend key for clang-format support, stored as a Boolean option under RadCodeStyleSettings.
 */
private const val SUPPORT = "CodeStyle/CodeFormatting/CppClangFormat/EnableClangFormatSupport"
/**
 * Backend key for importing .clang-format through EditorConfig. The predefined-style run and the
 * modifier's disable argument are both expected to leave it false.
 */
private const val IMPORT = "CodeStyle/EditorConfig/EnableClangFormatSupport"

/** A project with src/main.cpp, notes.txt, [clangFormat] as its `.clang-format` and [keys] and [enabled] as its code style. */
fun codeStyleProject(keys: Map<String, Boolean> = emptyMap(), enabled: Boolean = false, clangFormat: String? = null): Path {
  val dir = createTempDirectory("styles")
  dir.resolve("src").createDirectories().resolve("main.cpp").writeText("int main() {}\n")
  dir.resolve("notes.txt").writeText("notes\n")
  // When clangFormat is null no .clang-format is written, which lets the refusal test see that the
  // host created none.
  clangFormat?.let { dir.resolve(".clang-format").writeText(it) }
  // Each key becomes one Boolean option element, joined with no separator. For example,
  // mapOf(IMPORT to true) gives a single option named
  // CodeStyle/EditorConfig/EnableClangFormatSupport with value true. Keys go in unescaped, so they
  // must be valid inside an XML attribute.
  val options = keys.entries.joinToString("") { """<option name="${it.key}" value="${it.value}" type="Boolean"/>""" }
  // ClangFormatSettings ENABLED is taken from enabled, separately from the keys.
  dir.resolve(".idea/codeStyles").createDirectories().resolve("Project.xml")
    .writeText("""<code_scheme><RadCodeStyleSettings>$options</RadCodeStyleSettings><ClangFormatSettings ENABLED="$enabled"/></code_scheme>""")
  return dir
}

class ClangFormatTest {
  @Test
  fun `a predefined style writes clang-format's dump of it, turns support on and import off, and picks its naming schema`() {
    // IMPORT starts as true so the test can see the predefined style switch it off.
    val dir = codeStyleProject(mapOf(IMPORT to true))
    val lines = runHostIn(dir, "ext", "predefinedCodeStyle", "Google")
    // Exactly one naming schema line must appear, and the text after its first ": " must be the
    // style name.
    assertEquals(listOf("Google"), lines.filter { it.startsWith("[settings] naming schema: ") }.map { it.substringAfter(": ") })
    assertTrue("# BasedOnStyle:  Google" in dir.resolve(".clang-format").readText().lines())
    // Google's dump is expected to map to indent 2, tab 8, spaces and an 80 column margin in the
    // project code style.
    assertTrue("[codeStyle] indent 2, tab 8, tabs false, margin 80" in lines)
    assertTrue("[codeStyle] RadCodeStyleSettings $SUPPORT = true" in lines && "[codeStyle] RadCodeStyleSettings $IMPORT = false" in lines, lines.toString())
  }

  @Test
  fun `a style clang-format refuses writes no file and changes no setting`() {
    val dir = codeStyleProject(mapOf(IMPORT to true))
    // clang-format refuses Allman, so nothing may change: no naming schema, no file, IMPORT still
    // true and SUPPORT never printed.
    val lines = runHostIn(dir, "ext", "predefinedCodeStyle", "Allman")
    assertTrue(lines.none { it.startsWith("[settings] naming schema: ") } && !dir.resolve(".clang-format").exists(), lines.toString())
    assertTrue("[codeStyle] RadCodeStyleSettings $IMPORT = true" in lines && lines.none { SUPPORT in it }, lines.toString())
  }

  @Test
  fun `the clang-format text is the backend's export, else the fallback`() {
    // The properties file answers radFormatterModel.exportClangFormat. The value is quoted in the
    // file, and the printed [clang-format] line shows it without quotes.
    val backend = createTempFile("backend", ".properties").apply { writeText("radFormatterModel.exportClangFormat=\"BasedOnStyle: Google\"\n") }
    val exported = withProperties("standin.backend" to backend.toString()) { runHostIn(codeStyleProject(), "ext", "clangDaemonFormatProvider", "convert") }
    assertTrue("[clang-format] BasedOnStyle: Google" in exported, exported.toString())
    // With no backend file given, the provider prints the LLVM fallback.
    val fallback = runHostIn(codeStyleProject(), "ext", "clangDaemonFormatProvider", "convert")
    assertTrue("[clang-format] BasedOnStyle: LLVM" in fallback, fallback.toString())
  }

  @Test
  fun `the clang-format switch follows the support key, and a widget change sets the key without notifying`() {
    // In sync mode, SUPPORT true must set ENABLED, raise the modification count to 1 and post a
    // settings-changed line.
    val fromKey = runHostIn(codeStyleProject(mapOf(SUPPORT to true)), "ext", "clangDaemonFormatProvider", "sync")
    assertTrue("[codeStyle] ClangFormatSettings ENABLED = true" in fromKey && "[codeStyle] modification count 1" in fromKey, fromKey.toString())
    assertTrue("[codeStyle] settings changed" in fromKey)
    // The widget argument reverses the direction: ENABLED true sets SUPPORT, while the count stays
    // at 0 and no settings-changed line is posted.
    val fromWidget = runHostIn(codeStyleProject(enabled = true), "ext", "clangDaemonFormatProvider", "sync", "widget")
    assertTrue("[codeStyle] RadCodeStyleSettings $SUPPORT = true" in fromWidget && "[codeStyle] modification count 0" in fromWidget, fromWidget.toString())
    assertTrue("[codeStyle] settings changed" !in fromWidget)
  }

  @Test
  fun `a C++ file takes its style from clang-format while import is on and support off, until the modifier is disabled`() {
    // This text is used only for the supportOn run. The first run gets a root Microsoft file plus
    // a src file with the limit.
    val clangFormat = "BasedOnStyle: Microsoft\nColumnLimit: 100\n"
    val dir = codeStyleProject(mapOf(IMPORT to true), clangFormat = "BasedOnStyle: Microsoft\n")
    // InheritParentConfig makes src/.clang-format extend the root file, so main.cpp should get
    // Microsoft with ColumnLimit 100.
    dir.resolve("src/.clang-format").writeText("BasedOnStyle: InheritParentConfig\nColumnLimit: 100\n")
    // Three commands run in one host: main.cpp, then notes.txt, then main.cpp with disable. They
    // give the three "from" lines in that order.
    val lines = runHostIn(dir,
                          "ext", "codeStyleSettingsModifier", "src/main.cpp", "--", "ext", "codeStyleSettingsModifier", "notes.txt",
                          "--", "ext", "codeStyleSettingsModifier", "src/main.cpp", "disable")
    assertEquals(listOf("src/main.cpp from clang-format", "notes.txt from project settings", "src/main.cpp from project settings"),
                 lines.filter { it.startsWith("[codeStyle]") && " from " in it }.map { it.removePrefix("[codeStyle] ") })
    // Margins per command: 100 from the inherited ColumnLimit, then 120 from the project settings
    // for the text file and again for main.cpp after disable.
    assertEquals(listOf(100, 120, 120), lines.filter { "margin" in it }.map { it.substringAfterLast(' ').toInt() })
    // Microsoft's indent 4, tab 4 and spaces, combined with the inherited limit of 100.
    assertTrue("[codeStyle] indent 4, tab 4, tabs false, margin 100" in lines, lines.toString())
    assertTrue("[codeStyle] RadCodeStyleSettings $IMPORT = false" in lines)
    // With SUPPORT also on, main.cpp stays on the project settings even though IMPORT is on and a
    // .clang-format exists.
    val supportOn = runHostIn(codeStyleProject(mapOf(IMPORT to true, SUPPORT to true), clangFormat = clangFormat), "ext", "codeStyleSettingsModifier", "src/main.cpp")
    assertTrue("[codeStyle] src/main.cpp from project settings" in supportOn)
  }
}
