/*
 * Checks the migration of classic live templates into backend settings. The first test flattens an
 * Entry tree directly with getRadSettingsEntries. The second writes a template set and an existing
 * backend settings file into a config folder, then runs the Rad.MigrateLiveTemplates action twice.
 * It parses the resulting XML to check which entries were replaced, which were kept and which were
 * added.
 */
package com.intellij.clion.radler.liveTemplates

import com.intellij.clion.radler.core.settings.migration.liveTemplates.Entry
import com.intellij.clion.radler.core.settings.migration.liveTemplates.IndexedEntry
import com.intellij.clion.radler.core.settings.migration.liveTemplates.ListEntry
import com.intellij.clion.radler.core.settings.migration.liveTemplates.nullableEntry
import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

/**
 * Each template lives at this path followed by /=ID/. Migrated IDs are 32 uppercase hex
 * characters.
 */
private const val PREFIX = "/Default/PatternsAndTemplates/LiveTemplates/Template"

class LiveTemplatesTest {
  @Test
  fun `entries flatten to indexed key paths, and a null entry to nothing`() {
    // An IndexedEntry emits an @KeyIndexDefined flag at Name/=Key and then its children under that
    // path. A ListEntry emits Name/=Value as a true flag, and an Entry emits its typed value.
    val entries = IndexedEntry("Template", "AB", listOf(
      Entry("Text", "x"), nullableEntry("Description", null), nullableEntry("Shortcut", "s"), ListEntry("Applicability", "Live"),
      IndexedEntry("Field", "I", Entry("InitialRange", -1)), IndexedEntry("Metadata", "M"),
    )).getRadSettingsEntries("/P").map { "${it.first}=${it.second()}" }
    // The null Description leaves no line, and Metadata with no children yields only its flag.
    assertEquals(listOf("/P/Template/=AB/@KeyIndexDefined=BooleanValue(value=true)", "/P/Template/=AB/Text=StringValue(value=x)",
                        "/P/Template/=AB/Shortcut=StringValue(value=s)", "/P/Template/=AB/Applicability/=Live=BooleanValue(value=true)",
                        "/P/Template/=AB/Field/=I/@KeyIndexDefined=BooleanValue(value=true)", "/P/Template/=AB/Field/=I/InitialRange=IntValue(value=-1)",
                        "/P/Template/=AB/Metadata/=M/@KeyIndexDefined=BooleanValue(value=true)"), entries)
  }

  @Test
  fun `C and C++ templates migrate into the backend settings, replacing earlier migrated ones and keeping others`() {
    val config = createTempDirectory("config")
    config.resolve("templates").createDirectories().resolve("t.xml").writeText("""
      <templateSet group="Mine">
        <template name="todo" value="// TODO ${'$'}END${'$'}" description="todo" toReformat="true" toShortenFQNames="false">
          <variable name="N" expression="" defaultValue="&quot;n&quot;" alwaysStopAt="true"/>
          <context><option name="DeclarationCPP" value="true"/><option name="StatementC" value="false"/></context>
        </template>
        <template name="psvm" value="main" toReformat="false" toShortenFQNames="false"><context><option name="JAVA" value="true"/></context></template>
      </templateSet>""".trimIndent())
    // 00AA carries the MigratedFromClassic marker, so it counts as migrated earlier and is
    // expected to be replaced. 00BB has no marker and must stay.
    val stale = "$PREFIX/=00AA"
    config.resolve("radBackendCodeEditor.xml").writeText("""<s>
      <option name="$stale/Shortcut" value="old" type="String"/><option name="$stale/Metadata/=MigratedFromClassic/@KeyIndexDefined" value="true" type="Boolean"/>
      <option name="$PREFIX/=00BB/Shortcut" value="own" type="String"/></s>""")
    val dir = createTempDirectory("project")
    // Running twice shows that a repeat run replaces its own earlier migration instead of adding a
    // copy; every run still posts the notification.
    repeat(2) {
      val lines = withProperties("standin.config" to config.toString()) { runHostIn(dir, "action", "Rad.MigrateLiveTemplates") }
      assertTrue("[notification] Nova Migrations |  | Custom C/C++ live templates have been migrated | " in lines, lines.toString())
    }
    val options = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config.resolve("radBackendCodeEditor.xml").toFile()).getElementsByTagName("option")
    val names = (0 until options.length).map { options.item(it) as Element }.map { it.getAttribute("name") to it.getAttribute("value") }
    // After two runs there are no duplicate name and value pairs.
    assertEquals(names.size, names.toSet().size)
    // Of the ids starting with 00, only 00BB remains, with its own Shortcut.
    assertEquals(listOf("$PREFIX/=00BB/Shortcut" to "own"), names.filter { "/=00" in it.first })
    // The migrated template is found through its Shortcut, whose value is the template name.
    val id = names.single { it.first.endsWith("/Shortcut") && it.second == "todo" }.first.removePrefix("$PREFIX/=").substringBefore('/')
    assertTrue(id.matches(Regex("[0-9A-F]{32}")), id)
    // Nested 32-hex ids, such as the Scope key, are replaced with ID so the list can be compared
    // exactly.
    val migrated = names.filter { it.first.startsWith("$PREFIX/=$id/") }.map { it.first.removePrefix("$PREFIX/=$id/").replace(Regex("=[0-9A-F]{32}"), "=ID") to it.second }
    // value becomes Text, toReformat becomes Reformat and toShortenFQNames becomes
    // ShortenQualifiedReferences. The single enabled context becomes a Scope of type
    // DeclarationCPP. Variable N becomes a Field whose Expression is the defaultValue, with
    // InitialRange 0. Both Live and Surround applicability are set.
    assertEquals(listOf("@KeyIndexDefined" to "true", "Shortcut" to "todo", "Description" to "todo", "Text" to "// TODO \$END\$", "Reformat" to "true",
                        "ShortenQualifiedReferences" to "false", "Applicability/=Live" to "true", "Applicability/=Surround" to "true",
                        "Scope/=ID/@KeyIndexDefined" to "true", "Scope/=ID/Type" to "DeclarationCPP", "Field/=N/@KeyIndexDefined" to "true",
                        "Field/=N/Expression" to "\"n\"", "Field/=N/InitialRange" to "0", "Metadata/=MigratedFromClassic/@KeyIndexDefined" to "true"), migrated)
  }
}
