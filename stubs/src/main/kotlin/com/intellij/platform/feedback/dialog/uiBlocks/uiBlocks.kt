// Stand-in of the host platform: the blocks of a feedback form. Each builds real Swing components named by its answer
// ids, adds its answers to the JSON and tells which required answer is missing.
package com.intellij.platform.feedback.dialog.uiBlocks

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.awt.Font
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField

abstract class FeedbackBlock {
  /** The block's part of the form, created once. */
  abstract val component: JComponent

  /** Adds this block's answers, keyed by their ids. */
  open fun collectAnswers(json: JsonObjectBuilder) {}

  /** The question of a required answer left empty, or null. */
  open fun missingAnswer(): String? = null
}

private fun column(vararg parts: JComponent) = JPanel().apply {
  layout = BoxLayout(this, BoxLayout.Y_AXIS)
  parts.forEach(::add)
}

class TopLabelBlock(private val text: String) : FeedbackBlock() {
  override val component: JComponent by lazy { JLabel(text).apply { font = font.deriveFont(Font.BOLD) } }
}

class CheckBoxItemData(val title: String, val jsonElementName: String)

class CheckBoxGroupBlock(private val label: String, private val items: List<CheckBoxItemData>, private val jsonGroupName: String) :
  FeedbackBlock() {
  private var withOther = false
  private var required = false
  private val boxes by lazy { items.map { JCheckBox(it.title).apply { name = it.jsonElementName } } }
  private val other by lazy { JTextField(30).apply { name = "${jsonGroupName}_other" } }

  fun addOtherTextField(): CheckBoxGroupBlock = also { withOther = true }

  fun requireAnswer(): CheckBoxGroupBlock = also { required = true }

  override val component: JComponent by lazy { column(JLabel(label), *boxes.toTypedArray(), *listOfNotNull(other.takeIf { withOther }).toTypedArray()) }

  override fun collectAnswers(json: JsonObjectBuilder) {
    json.putJsonObject(jsonGroupName) {
      boxes.forEach { put(it.name, it.isSelected) }
      if (withOther) put("other", other.text.trim())
    }
  }

  override fun missingAnswer(): String? = label.takeIf { required && boxes.none { it.isSelected } && (!withOther || other.text.isBlank()) }
}

class RatingBlock(private val label: String, private val jsonElementName: String) : FeedbackBlock() {
  private var required = true
  private val rating by lazy { JComboBox(arrayOf("", "1", "2", "3", "4", "5")).apply { name = jsonElementName } }

  fun doNotRequireAnswer(): RatingBlock = also { required = false }

  override val component: JComponent by lazy { column(JLabel(label), rating) }

  override fun collectAnswers(json: JsonObjectBuilder) {
    json.put(jsonElementName, (rating.selectedItem as String).toIntOrNull())
  }

  override fun missingAnswer(): String? = label.takeIf { required && rating.selectedIndex <= 0 }
}

class TextAreaBlock(private val label: String, private val jsonElementName: String) : FeedbackBlock() {
  private val area by lazy { JTextArea(3, 40).apply { name = jsonElementName } }

  override val component: JComponent by lazy { column(JLabel(label), area) }

  override fun collectAnswers(json: JsonObjectBuilder) {
    json.put(jsonElementName, area.text.trim())
  }
}

/** The optional email address for a reply; it goes with the ticket, not with the answers. */
class EmailBlock : FeedbackBlock() {
  private val field by lazy { JTextField(30).apply { name = "email" } }

  override val component: JComponent by lazy { column(JLabel("Email for a reply (optional)"), field) }

  fun getEmailAddressIfSpecified(): String = field.text.trim()
}
