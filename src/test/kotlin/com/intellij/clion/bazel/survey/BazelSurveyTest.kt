/*
 * Runs the host's survey command in a temporary folder and checks the printed lines. The tests
 * cover whether the survey is offered, the form and notification, the feedback JSON, refusal of an
 * incomplete form and the ticket's auto-close flag. Each test builds its own folder, and a check
 * before each one skips the whole class once the survey's last day has passed.
 */
package com.intellij.clion.bazel.survey

import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate

class BazelSurveyTest {
  private val id = "bazel_in_ide_survey_plugin_users"
  /**
   * These fill every required group. The third sets the text of the configurations group's other
   * choice, which the JSON nests as "other":"remote".
   */
  private val required = arrayOf("checkbox_types_games=true", "checkbox_usage_experiments=true", "checkbox_group_configurations_other=remote")

  /** The survey is offered until its last day, by the real clock; after it these tests have nothing to show. */
  @BeforeEach
  fun beforeTheLastDay() {
    // assumeTrue marks the tests as skipped rather than failed once the clock is past the last
    // day.
    assumeTrue(!LocalDate.now().isAfter(LocalDate.of(2027, 1, 1)), "the survey's last day has passed")
  }

  /**
   * Every run sets standin.answer to ok, and the first test expects the dialog to end with OK
   * under it.
   */
  private fun survey(dir: Path, vararg answers: String): List<String> =
    withProperties("standin.answer" to "ok") { runHostIn(dir, "survey", id, *answers) }

  /**
   * The MODULE.bazel file is what gets the folder offered the survey; the plain folder in the
   * second test has none.
   */
  private fun bazelFolder(): Path = Files.createTempDirectory("bazel").also { Files.writeString(it.resolve("MODULE.bazel"), "module(name = \"demo\")\n") }

  @Test
  fun `a Bazel folder is offered the survey and OK submits the answers by their ids`() {
    val lines = survey(bazelFolder(), *required, "rating=4")
    assertTrue("[survey] $id: offered" in lines, lines.toString())
    assertTrue(lines.any { it.startsWith("[notification] Feedback In IDE | Bazel feedback |") && it.endsWith("| Respond") })
    assertTrue("[form] buttons: OK, No, Thanks" in lines)
    val json = lines.single { it.startsWith("[feedback] clwb_users_feedback ") }
    // An unanswered checkbox is still sent, as false, which the hardware entry shows.
    assertTrue("\"checkbox_types_games\":true" in json && "\"checkbox_types_hardware\":false" in json, json)
    assertTrue("\"checkbox_group_configurations\":{" in json && "\"other\":\"remote\"" in json && "\"rating\":4" in json, json)
    assertTrue("[dialog] Bazel Feedback: OK" in lines)
  }

  @Test
  fun `a plain folder is not offered the survey unless the Bazel plug-in is loaded`() {
    val plain = Files.createTempDirectory("plain")
    // A plain folder with the default config is not offered the survey.
    assertTrue("[survey] $id: not offered, its condition does not hold for this project" in survey(plain))
    val config = Files.createTempDirectory("config")
    // A config that only disables the plug-in still gives no offer.
    Files.writeString(config.resolve("options.properties"), "plugins.disabled=com.google.idea.bazel.clwb\n")
    assertTrue("[survey] $id: not offered, its condition does not hold for this project" in withProperties("standin.config" to config.toString()) { survey(plain) })
    Files.writeString(config.resolve("options.properties"), "plugins.loaded=com.google.idea.bazel.clwb\n")
    // Listing the plug-in as loaded offers the survey even without MODULE.bazel.
    assertTrue("[survey] $id: offered" in withProperties("standin.config" to config.toString()) { survey(plain, *required) })
  }

  @Test
  fun `a required group left empty refuses OK`() {
    // The configurations group is left out here, so OK is refused, the dialog is cancelled and no
    // feedback line is printed.
    val lines = survey(bazelFolder(), "checkbox_types_games=true", "checkbox_usage_experiments=true")
    assertTrue("[dialog] Bazel Feedback: OK refused, an answer is required: Which types of configurations do you use with Bazel?" in lines, lines.toString())
    assertTrue("[dialog] Bazel Feedback: cancel" in lines)
    assertTrue(lines.none { it.startsWith("[feedback]") })
  }

  @Test
  fun `the ticket is closed automatically only without an email`() {
    fun ticket(vararg email: String) = survey(bazelFolder(), *required, *email).single { it.startsWith("[feedback] ticket") }
    // A blank email counts as none and closes the ticket automatically, while a real address
    // leaves it open.
    assertEquals("[feedback] ticket \"CLion with Bazel in-IDE feedback\" (CLion with Bazel in-IDE feedback), email none, auto-closed: true", ticket("email= "))
    assertTrue(ticket("email=dev@example.org").endsWith("email dev@example.org, auto-closed: false"))
  }
}
