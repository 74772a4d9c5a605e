// Stand-in of the host platform: Swing components of the IDE (fields with a grey text shown while they are empty, check
// boxes, links, labels, panels). Links can be clicked by their text (`click` command); a
// panel with an empty text shows its lines (links in brackets) while it has no content.
package com.intellij.ui.components

import com.intellij.idea.PluginHost
import com.intellij.ui.SimpleTextAttributes
import java.awt.FlowLayout
import java.awt.LayoutManager
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.border.Border

class ActionLink(text: String, listener: ActionListener) : JButton(text) {
  init {
    addActionListener(listener)
  }

  fun setContextHelpIcon() {}

  /** The link answers to its current text only. */
  override fun setText(text: String?) {
    getClientProperty(ActionLink::class.java)?.let { PluginHost.current.clickables.remove(getText(), it) }
    super.setText(text)
    val click = { if (isEnabled) doClick(0) }
    putClientProperty(ActionLink::class.java, click)
    if (!text.isNullOrEmpty()) PluginHost.current.clickables[text] = click
  }
}

class JBLabel(text: String) : JLabel(text)

open class JBPanel<T : JBPanel<T>>(layout: LayoutManager) : JPanel(layout) {
  @Suppress("UNCHECKED_CAST")
  fun withBorder(border: Border): T = also { this.border = border } as T

  @Suppress("UNCHECKED_CAST")
  fun andTransparent(): T = also { isOpaque = false } as T
}

/** The text a component shows while it is empty: lines of plain text and links. */
class StatusText {
  val lines: MutableList<String> = mutableListOf("")

  var text: String
    get() = lines.joinToString("\n")
    set(value) {
      lines.clear()
      lines += value
    }

  fun appendLine(text: String): StatusText = also { lines += text }

  fun appendLine(text: String, attributes: SimpleTextAttributes, listener: ActionListener): StatusText = also { lines += link(text, listener) }

  fun appendText(text: String): StatusText = also { lines[lines.lastIndex] += text }

  fun appendText(text: String, attributes: SimpleTextAttributes, listener: ActionListener): StatusText =
    also { lines[lines.lastIndex] += link(text, listener) }

  private fun link(text: String, listener: ActionListener): String {
    PluginHost.current.clickables[text] = { listener.actionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, text)) }
    return "[$text]"
  }
}

open class JBTextField : JTextField() {
  val emptyText: StatusText = StatusText()
}

class ExpandableTextField : JBTextField()

class JBCheckBox(text: String) : JCheckBox(text)

/** A panel that shows a text while it has no content. */
open class JBPanelWithEmptyText(layout: LayoutManager = FlowLayout()) : JPanel(layout) {
  val emptyText: StatusText = StatusText()

  fun withEmptyText(text: String): JBPanelWithEmptyText = also { emptyText.text = text }
}
