package com.intellij.clion.ide.core

import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class CoreTest {
  private val noPromo = mapOf("properties.clion.nova.promo.on.startup" to "true")

  private fun run(vararg command: String, options: Map<String, String> = emptyMap()): List<String> =
    runHostIn(Files.createTempDirectory("project"), noPromo + options, *command)

  @Test
  fun `the wizard lists the empty project and Create makes its folder`() {
    val location = Files.createTempDirectory("parent").resolve("hello")
    val lines = run("new-project", "Empty Project", location.toString())
    assertTrue("[action] NewProject: New Project..." in lines, lines.toString())
    assertTrue("[wizard] generators: Empty Project, STM32CubeMX" in lines)
    assertTrue("[form] field location: $location" in lines)
    assertTrue("[statistics] cidr.workspace project.created {template=Empty}" in lines)
    assertTrue("[project] created $location, module hello, files: none" in lines)
    assertTrue(Files.isDirectory(location))
  }

  @Test
  fun `a location that is a file is refused with its message and nothing is created`() {
    val file = Files.createTempFile("taken", ".txt")
    val lines = run("new-project", "Empty Project", file.toString())
    assertTrue("[wizard] error: $file is a file, not a folder" in lines, lines.toString())
    assertTrue(lines.none { it.startsWith("[statistics]") || it.startsWith("[project] created") })
  }

  @Test
  fun `the initial configuration is marked only once a project was opened before`() {
    val config = Files.createTempDirectory("config")
    Files.writeString(config.resolve("options.properties"), "properties.clion.nova.promo.on.startup=true\n")
    val starts = (1..2).map { withProperties("standin.config" to config.toString()) { runHostIn(Files.createTempDirectory("project")) } }
    assertFalse("[toolchains] initial configuration marked as done" in starts[0], starts[0].toString())
    assertTrue("[toolchains] initial configuration marked as done" in starts[1], starts[1].toString())
  }

  @Test
  fun `the customizers turn on remote toolchains and reuse the default module`() {
    val lines = run("ext", "toolchainsCustomizer", "--", "ext", "rootsSynchronizerCustomizer")
    assertTrue("[toolchains] CLionToolchainsCustomizer: remote toolchains true, bundled tools true, available kinds [SYSTEM_UNIX_TOOLSET]" in lines, lines.toString())
    assertTrue(lines.any { it.startsWith("[workspace] CLionOCRootsSynchronizerCustomizer: reuse default module true, module ") &&
                           it.endsWith(" known false, custom module names false") }, lines.toString())
  }

  @Test
  fun `the About popup and feedback name the engine of the setting`() {
    for ((radler, engine) in listOf("false" to "Classic", "true" to "Nova")) {
      val lines = run("ext", "aboutPopupDescriptionProvider", "--", "ext", "feedbackDescriptionProvider", options = mapOf("advanced.clion.use.radler" to radler))
      assertEquals(listOf("[about] C++ engine: $engine", "[feedback] C++ engine: $engine"),
                   lines.filter { it.startsWith("[about]") || it.startsWith("[feedback]") })
    }
  }

  @Test
  fun `without a licence the user survey is not offered`() {
    val lines = run("survey", "CPP-46872.clion")
    assertTrue("[survey] CPP-46872.clion: not offered, its condition does not hold for this project" in lines, lines.toString())
    assertTrue(lines.none { it.startsWith("[notification]") || it.startsWith("[browse]") })
  }
}
