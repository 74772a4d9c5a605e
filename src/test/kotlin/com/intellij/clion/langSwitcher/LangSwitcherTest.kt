/*
 * Checks the switch between the Classic and Nova C/C++ engines across IDE runs that share one
 * config folder: the engine logged at startup, the promo dialog, the restart prompt, the tooltips
 * and feedback form that follow, and the remote-development welcome tab. `config` writes its lines
 * into options.properties of a new config folder, and `open` runs the host on the same project
 * with that folder and a scripted dialog answer set as system properties, so two `open` calls on
 * one config behave like a restart.
 */
package com.intellij.clion.langSwitcher

import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class LangSwitcherTest {
  private val project = Files.createTempDirectory("project")
  /**
   * The log line is prefixed by the class name of CLionLanguagePluginSwitcherService; the tests
   * append Classic or Radler.
   */
  private val engineLine = "[log] info #${CLionLanguagePluginSwitcherService::class.java.name}: C/C++ language engine: "
  private val promoDialog = "[dialog] CLionNovaSwitchDialog"
  private val backToClassic = "[tooltip] You are on Nova now. You may switch back to Classic in Settings. | Got it | at SettingsEntryPoint"

  private fun config(vararg options: String): Path =
    Files.createTempDirectory("config").also { Files.writeString(it.resolve("options.properties"), options.joinToString("\n")) }

  private fun open(config: Path, answer: String, vararg command: String): List<String> =
    withProperties("standin.config" to config.toString(), "standin.answer" to answer) { runHostIn(project, *command) }

  @Test
  fun `the engine is read from the advanced setting once a run, so a switch shows after a restart`() {
    val config = config("properties.clion.nova.promo.on.startup=true")
    // The toolbar action changes the setting, but this run still logs Classic and only offers a
    // restart; the second run on the same config logs Radler, because the engine is read once per
    // run.
    val first = open(config, "cancel", "action", "CLion.ToNovaSwitcherFromToolbarAction", "--", "ext", "welcomeTabFactory")
    assertTrue("${engineLine}Classic" in first && "[restart] restart the IDE to apply the changes?" in first, first.toString())
    // No welcome tab is offered while the run is on Classic.
    assertTrue(first.none { it.startsWith("[welcome]") })
    assertTrue("${engineLine}Radler" in open(config, "cancel"))
  }

  @Test
  fun `the promo dialog switches the engine on a fresh config, then the back-to-Classic tooltip shows once`() {
    val config = config()
    val first = open(config, "ok")
    // On a fresh config the promo dialog shows its two buttons, is confirmed with OK and leads to
    // the restart prompt, in exactly this order.
    assertEquals(listOf(promoDialog, "[form] button: Switch to Nova", "[form] button: Not now", "$promoDialog: OK",
                        "[restart] restart the IDE to apply the changes?"),
                 first.filter { it.startsWith("[dialog]") || it.startsWith("[form] button") || it.startsWith("[restart]") })
    // The second run is on Radler, shows the back-to-Classic tooltip and no longer offers the
    // promo; the third shows neither dialog nor any tooltip, so the tooltip appears only once.
    val second = open(config, "ok")
    assertTrue("${engineLine}Radler" in second && backToClassic in second, second.toString())
    assertFalse(promoDialog in second)
    val third = open(config, "ok")
    assertTrue(third.none { it == promoDialog || it.startsWith("[tooltip]") }, third.toString())
  }

  @Test
  fun `declining the switch opens the stay-with-Classic feedback form, then the switch tooltip`() {
    val lines = open(config(), "cancel")
    val form = lines.indexOf("[dialog] Staying with Classic")
    // indexOf gives -1 for a missing line, so a missing form fails this check, as does a form
    // shown before the promo was cancelled.
    assertTrue(form > lines.indexOf("$promoDialog: cancel"), lines.toString())
    assertTrue("[form] checkbox checkbox_reason_performance: [ ] Performance" in lines)
    assertTrue("[tooltip] You may switch to Nova from here at any time. | Got it | at CLion.ToNovaSwitcherFromToolbarAction" in lines)
  }

  @Test
  fun `declining the switch, then answering the feedback form with a reason sends it and thanks the user`() {
    // The input property fills the checkbox and text area of the form, and the answers cancel,ok
    // decline the promo, then submit the form.
    val lines = withProperties("standin.input" to "checkbox_reason_performance=true,textarea_improve=macros") { open(config(), "cancel,ok") }
    val form = lines.indexOf("[dialog] Staying with Classic")
    val sent = lines.indexOfFirst { it.startsWith("[feedback] stay_with_classic_feedback ") }
    assertTrue(form > lines.indexOf("$promoDialog: cancel") && sent > form, lines.toString())
    // The sent line carries both answers as JSON fields, a boolean for the checkbox and a string
    // for the text area.
    assertTrue("\"checkbox_reason_performance\":true" in lines[sent] && "\"textarea_improve\":\"macros\"" in lines[sent], lines[sent])
    assertTrue("[tooltip] Thank you for your feedback! You may switch to Nova from here at any time. | Got it | at CLion.ToNovaSwitcherFromToolbarAction" in lines)
  }

  @Test
  fun `the promo action shows the switch dialog on demand`() {
    val lines = open(config("properties.clion.nova.promo.on.startup=true"), "cancel", "action", "CLion.StartupPromoAction")
    assertTrue(promoDialog in lines && "[form] button: Switch to Nova" in lines, lines.toString())
  }

  @Test
  fun `the remote-development tab shows on the new engine only and its button enables the listed plug-ins`() {
    val ids = "com.intellij.remoteDevelopment.host,com.intellij.remoteDevelopment.client"
    // Three runs press the welcome tab button: on Classic no tab appears and only cpp.plugin.suite
    // is enabled; on Nova with both remote-development ids disabled the tab shows, and pressing
    // enables the suite plus both ids and asks for a restart; on Nova without that list two errors
    // are logged and no restart is asked.
    val classic = open(config("plugins.disabled=$ids", "properties.clion.nova.promo.on.startup=true"), "cancel", "ext", "welcomeTabFactory", "press")
    assertTrue(classic.none { it.startsWith("[welcome]") } && "[plugins] enabled: cpp.plugin.suite" in classic, classic.toString())
    val nova = open(config("plugins.disabled=$ids", "advanced.clion.use.radler=true"), "cancel", "ext", "welcomeTabFactory", "press")
    assertTrue("[welcome] tab Remote Development" in nova && "[restart] restart the IDE to apply the changes?" in nova, nova.toString())
    // replace turns the comma list into the comma-and-space form of the output line.
    assertTrue("[plugins] enabled: cpp.plugin.suite, ${ids.replace(",", ", ")}" in nova)
    val missing = open(config("advanced.clion.use.radler=true"), "cancel", "ext", "welcomeTabFactory", "press")
    assertEquals(2, missing.count { it.startsWith("[log] error") }, missing.toString())
    assertTrue(missing.none { it.startsWith("[restart]") })
  }
}
