/*
 * Drives the new-project wizard with the Rust generator while plug-in states are set through the
 * options map. Each test checks which generators are listed, which buttons and fields the form
 * shows, and what a button press records. wizard makes a fresh project folder and a location under
 * a separate temp folder, always adds the startup promo option, and passes any button labels on as
 * further arguments. The three cases are: TOML loaded without Rust, Rust disabled, and no TOML at
 * all.
 */
package com.intellij.clion.rust.helper

import com.intellij.idea.runHostIn
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class RustStubGeneratorTest {
  /**
   * Returns every printed line of one host run. The promo property is added after plugins, so it
   * wins if the same key appears in both.
   */
  private fun wizard(plugins: Map<String, String>, vararg button: String): List<String> {
    // Only the parent folder is created. The rusty segment is left for the wizard, so the location
    // points inside an existing folder.
    val location = Files.createTempDirectory("parent").resolve("rusty").toString()
    return runHostIn(Files.createTempDirectory("project"), plugins + ("properties.clion.nova.promo.on.startup" to "true"),
                     "new-project", "Rust", location, *button)
  }

  @Test
  fun `with TOML and no Rust plug-in the stub offers the install, which is requested`() {
    val lines = wizard(mapOf("plugins.loaded" to "org.toml.lang"), "Install Rust Plugin")
    assertTrue("[wizard] generators: Empty Project, Rust, STM32CubeMX" in lines, lines.toString())
    assertTrue("[form] button: Install Rust Plugin" in lines && "[form] button: Create (disabled)" in lines)
    // While the install button is shown, the form has no location field, and Create stays
    // disabled.
    assertFalse(lines.any { it.startsWith("[form] field location") })
    assertTrue("[plugins] install requested: org.rust.lang (no network, nothing installed)" in lines)
  }

  @Test
  fun `with the Rust plug-in disabled the stub enables it, and then it is no longer listed`() {
    // After enabling, a second new-project command in the same run asks for Rust again, and the
    // generator list then no longer holds it.
    val lines = wizard(mapOf("plugins.loaded" to "org.toml.lang", "plugins.disabled" to "org.rust.lang"), "Enable Rust Plugin", "--",
                       "new-project", "Rust", Files.createTempDirectory("other").toString())
    assertTrue("[form] button: Enable Rust Plugin" in lines, lines.toString())
    assertTrue("[plugins] enabled org.rust.lang" in lines)
    assertTrue("[wizard] generators: Empty Project, STM32CubeMX" in lines && "[wizard] no generator Rust" in lines)
  }

  @Test
  fun `without the TOML plug-in the stub is not listed and Create stays off while the stub is shown`() {
    // An empty map loads no plug-in, and then Rust is missing from the generator list.
    assertTrue("[wizard] no generator Rust" in wizard(emptyMap()))
    val lines = wizard(mapOf("plugins.loaded" to "org.toml.lang"))
    // With no button pressed, the run ends with Create disabled, and no project creation or
    // plug-in action is logged.
    assertTrue("[wizard] Create is disabled" in lines, lines.toString())
    assertTrue(lines.none { it.startsWith("[project] created") || it.startsWith("[plugins]") })
  }
}
