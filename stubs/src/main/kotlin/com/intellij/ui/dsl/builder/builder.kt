// Stand-in of the host platform: the Kotlin UI DSL. `panel { row { ... } }` builds real Swing components: a panel is a
// column of rows, a row a line of cells. Panel and row gaps become empty borders; cell gaps, alignment and resizing
// are left to Swing's layouts.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Key
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder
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

  fun panel(init: Panel.() -> Unit): Panel = Panel(JPanel().also(component::add)).also { it.init() }

  fun customize(gaps: UnscaledGaps): Panel = also { component.border = EmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right) }

  fun customizeSpacingConfiguration(spacing: SpacingConfiguration, init: Panel.() -> Unit): Unit = init()
}

class Row internal constructor() {
  internal val component = JPanel(FlowLayout(FlowLayout.LEFT))

  private fun <T : JComponent> add(c: T): Cell<T> = Cell(c).also { component.add(c) }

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

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = button(text, action)

  fun <T : JComponent> cell(component: T): Cell<T> = add(component)

  fun resizableRow(): Row = this

  fun customize(gaps: UnscaledGapsY): Row = also { component.border = EmptyBorder(gaps.top, 0, gaps.bottom, 0) }
}

class Cell<T : JComponent> internal constructor(val component: T) {
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  fun customize(gaps: UnscaledGaps): Cell<T> = this

  fun focused(): Cell<T> = this

  fun align(align: Align): Cell<T> = this

  fun resizableColumn(): Cell<T> = this

  fun gap(gap: RightGap): Cell<T> = this
}

interface Align {
  companion object {
    @JvmField
    val CENTER: Align = object : Align {}
  }
}

enum class AlignX : Align { CENTER, RIGHT }

enum class RightGap { COLUMNS }

interface SpacingConfiguration

class EmptySpacingConfiguration : SpacingConfiguration

object DslComponentProperty {
  @JvmField
  val VISUAL_PADDINGS: Key<UnscaledGaps> = Key.create("dsl.visualPaddings")
}
