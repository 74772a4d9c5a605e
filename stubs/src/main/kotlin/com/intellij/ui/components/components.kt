// Stand-in of the host platform: Swing fields with a grey text shown while they are empty, and check boxes.
package com.intellij.ui.components

import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.JTextField

class StatusText {
  var text: String = ""
}

open class JBTextField : JTextField() {
  val emptyText: StatusText = StatusText()
}

class ExpandableTextField : JBTextField()

class JBCheckBox(text: String) : JCheckBox(text)

/** A panel that shows a text while it has no content. */
class JBPanelWithEmptyText : JPanel() {
  val emptyText: StatusText = StatusText()

  fun withEmptyText(text: String): JBPanelWithEmptyText = also { emptyText.text = text; add(javax.swing.JLabel(text)) }
}
