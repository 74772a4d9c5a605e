// Stand-in of the host platform: what the host shows of a Swing form without a display, and how a form is filled in
// from the command line (field name to value).
package com.intellij.idea

import java.awt.Component
import java.awt.Container
import com.intellij.ui.components.JBPanelWithEmptyText
import javax.swing.JTable
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.text.JTextComponent

/** Prints [component]'s visible fields, one `[form]` line each, in their order in the form. */
fun showForm(component: Component) {
  if (!component.isVisible) return
  val show = { text: String -> PluginHost.show("form", text) }
  when (component) {
    is JCheckBox -> show("checkbox ${component.name}: [${if (component.isSelected) "x" else " "}] ${component.text}")
    is AbstractButton -> show("button: ${component.text}")
    is JLabel -> {
      component.icon?.let { show("image ${it.iconWidth}x${it.iconHeight}") }
      component.text?.takeIf { it.isNotBlank() }?.let { show("label: ${it.replace(Regex("<[^>]*>"), "")}") }
    }
    is JEditorPane -> show("text: ${component.document.getText(0, component.document.length).trim()}")
    is JTextComponent -> show("${if (component is JTextArea) "text area" else "field"} ${component.name}: ${component.text}")
    is JComboBox<*> -> show("choice ${component.name}: ${component.selectedItem} of ${(0 until component.itemCount).map(component::getItemAt)}")
    is javax.swing.JScrollBar -> {}
    is JTable -> for (row in 0 until component.rowCount) show("row: " + (0 until component.columnCount).joinToString(" | ") { "${component.getValueAt(row, it)}" })
    is JBPanelWithEmptyText -> if (component.componentCount == 0) component.emptyText.lines.forEach { show("empty text: $it") } else component.components.forEach(::showForm)
    is Container -> component.components.forEach(::showForm)
  }
}

/** Sets [component]'s named fields from [values], as the user would. */
fun fillForm(component: Component, values: Map<String, String>) {
  val value = component.name?.let(values::get)
  when {
    value != null && component is JCheckBox -> component.isSelected = value.toBoolean()
    value != null && component is JTextComponent -> component.text = value
    value != null && component is JComboBox<*> -> component.selectedItem = value
    component is Container -> component.components.forEach { fillForm(it, values) }
  }
}

/** Presses the first button in [component], as the user would; false when there is none. */
fun pressButton(component: Component): Boolean = when (component) {
  is JButton -> true.also { component.doClick(0) }
  is Container -> component.components.any(::pressButton)
  else -> false
}
