// Stand-in of the host platform: form parts: a component with a label, a path field (no file chooser without a display)
// and a layout that stacks components.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class LabeledComponent<T : JComponent> private constructor(val component: T, text: String) : JPanel(BorderLayout()) {
  init {
    add(JLabel(text), BorderLayout.WEST)
    add(component)
  }

  companion object {
    @JvmStatic
    fun <T : JComponent> create(component: T, text: String): LabeledComponent<T> = LabeledComponent(component, text)
  }
}

class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
  val textField: JTextField = JTextField().also(::add)

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }
}

/** Stacks components top to bottom, [hGap] and [vGap] apart. */
class VerticalFlowLayout(hGap: Int, vGap: Int) : GridLayout(0, 1, hGap, vGap)
