// Stand-in of the host platform: the Kotlin UI DSL. `panel { row { ... } }` builds real Swing components: a panel is a
// column of rows, a row a line of cells. Panel and row gaps become empty borders; cell gaps, alignment and resizing
// are left to Swing's layouts. A labelled row names its fields after the label; bindings keep a field and an
// observable property equal both ways.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.ExpandableTextField
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.openapi.util.Key
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JToggleButton
import javax.swing.border.EmptyBorder
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.event.HyperlinkEvent

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }

class Panel internal constructor(private val component: JPanel) {
  init {
    component.layout = BoxLayout(component, BoxLayout.Y_AXIS)
  }

  fun row(init: Row.() -> Unit): Row = Row().also {
    component.add(it.component)
    it.init()
  }

  fun row(label: String, init: Row.() -> Unit): Row = Row(label.trimEnd(':')).also {
    component.add(it.component)
    it.label(label)
    it.init()
  }

  /**
   * Here this gives a label row followed by a nested panel that is always expanded; the platform's
   * collapsible group has a title that expands and collapses its content.
   */
  fun collapsibleGroup(title: String, init: Panel.() -> Unit): Panel = row { label(title) }.let { panel(init) }

  fun panel(init: Panel.() -> Unit): Panel = Panel(JPanel().also(component::add)).also { it.init() }

  fun customize(gaps: UnscaledGaps): Panel = also { component.border = EmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right) }

  /**
   * The spacing configuration is ignored and init runs on this panel itself, whereas the platform
   * lays the content out with that spacing.
   */
  fun customizeSpacingConfiguration(spacing: SpacingConfiguration, init: Panel.() -> Unit): Unit = init()
}

class Row internal constructor(private val fieldName: String? = null) {
  internal val component = JPanel(FlowLayout(FlowLayout.LEFT))

  private fun <T : JComponent> add(c: T): Cell<T> = Cell(c, component).also {
    if (c.name == null && c !is JLabel) c.name = fieldName
    component.add(c)
  }

  fun icon(icon: Icon): Cell<JLabel> = add(JLabel(icon))

  fun label(text: String): Cell<JLabel> = add(JLabel(text))

  /** HTML text whose links call [action]; the line length is left to the layout. */
  fun text(text: String, maxLineLength: Int = 0, action: (HyperlinkEvent) -> Unit = {}): Cell<JEditorPane> =
    add(JEditorPane("text/html", text).apply {
      isEditable = false
      isOpaque = false
      addHyperlinkListener(action)
    })

  fun button(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = add(JButton(text).apply { addActionListener(action) })

  /**
   * Here a link is a plain JButton; the platform's link gives an ActionLink cell.
   */
  fun link(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = button(text, action)

  fun <T : JComponent> cell(component: T): Cell<T> = add(component)

  /** [component] in a scroll pane. */
  fun <T : JComponent> scrollCell(component: T): Cell<T> = Cell(component).also { this.component.add(javax.swing.JScrollPane(component)) }
  /** An empty cell. */
  fun cell() {}

  fun textField(): Cell<JBTextField> = add(JBTextField())

  fun expandableTextField(): Cell<ExpandableTextField> = add(ExpandableTextField())

  fun checkBox(text: String): Cell<JBCheckBox> = add(JBCheckBox(text))

  fun layout(layout: RowLayout): Row = this

  fun resizableRow(): Row = this

  fun customize(gaps: UnscaledGapsY): Row = also { component.border = EmptyBorder(gaps.top, 0, gaps.bottom, 0) }
}

class Cell<T : JComponent> internal constructor(val component: T, private val row: JPanel? = null) {
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  fun customize(gaps: UnscaledGaps): Cell<T> = this

  /**
   * Does nothing here, while the platform gives this component focus when its panel is first
   * shown.
   */
  fun focused(): Cell<T> = this

  fun align(align: Align): Cell<T> = this

  fun resizableColumn(): Cell<T> = this

  fun gap(gap: RightGap): Cell<T> = this

  /**
   * The comment becomes a label at the end of the row, whereas the platform shows it under the
   * component; a scroll cell has no row, so its comment is dropped.
   */
  fun comment(text: String): Cell<T> = also { row?.add(JLabel(text)) }
}

/** Runs [update] unless [cell] is already being updated from the other side. */
private fun <T : JComponent> guarded(cell: Cell<T>, update: () -> Unit) {
  if (cell.component.getClientProperty("binding.updating") == true) return
  cell.component.putClientProperty("binding.updating", true)
  try {
    update()
  }
  finally {
    cell.component.putClientProperty("binding.updating", null)
  }
}

@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> Cell<C>.bindItem(property: ObservableMutableProperty<T>): Cell<C> = also {
  component.selectedItem = property.get()
  property.afterChange { guarded(this) { if (component.selectedItem != it) component.selectedItem = it } }
  component.addActionListener { guarded(this) { (component.selectedItem as T).let { if (it != property.get()) property.set(it) } } }
}

fun <T : javax.swing.text.JTextComponent> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> = also {
  component.text = property.get()
  property.afterChange { guarded(this) { if (component.text != it) component.text = it } }
  component.document.addDocumentListener(object : DocumentListener {
    private fun changed() = guarded(this@bindText) { if (component.text != property.get()) property.set(component.text) }
    override fun insertUpdate(e: DocumentEvent) = changed()
    override fun removeUpdate(e: DocumentEvent) = changed()
    override fun changedUpdate(e: DocumentEvent) = changed()
  })
}

fun <T : JToggleButton> Cell<T>.bindSelected(property: ObservableMutableProperty<Boolean>): Cell<T> = also {
  component.isSelected = property.get()
  property.afterChange { guarded(this) { component.isSelected = it } }
  component.addItemListener { guarded(this) { if (component.isSelected != property.get()) property.set(component.isSelected) } }
}

interface Align {
  companion object {
    @JvmField
    val CENTER: Align = object : Align {}

    @JvmField
    val FILL: Align = object : Align {}
  }
}

enum class AlignX : Align { CENTER, RIGHT, FILL }

enum class AlignY : Align { TOP }
enum class RowLayout { PARENT_GRID }

enum class RightGap { COLUMNS }

interface SpacingConfiguration

class EmptySpacingConfiguration : SpacingConfiguration

object DslComponentProperty {
  @JvmField
  val VISUAL_PADDINGS: Key<UnscaledGaps> = Key.create("dsl.visualPaddings")
}
