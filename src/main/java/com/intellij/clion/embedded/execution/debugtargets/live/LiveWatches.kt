// Live watches: the processes that offer them, their session, the project's watch expressions, and a plain stand-in of
// the live-watches tree table (a table of the project's expressions; no sampling), since the tree table and its
// memory sampling would outgrow its callers.
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import org.jdom.Element
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.DefaultTableModel

/** A debug process that can sample watched expressions while the program runs. */
interface LiveWatchesProcess {
  val liveWatchesSession: LiveWatchesSession
}

class LiveWatchesSession(val debugProcess: CidrDebugProcess)

/** The project's live watch expressions, kept as `<watch expression="..."/>` children. */
@Service(Service.Level.PROJECT)
@State(name = "LiveWatches", storages = [Storage("liveWatches.xml")])
class LiveWatchesService : PersistentStateComponent<Element> {
  val expressions: MutableList<String> = mutableListOf()

  override fun getState(): Element = Element("LiveWatches").also { root ->
    expressions.forEach { root.addContent(Element("watch").setAttribute("expression", it)) }
  }

  override fun loadState(state: Element) {
    expressions.clear()
    state.children.mapNotNullTo(expressions) { it.getAttributeValue("expression") }
  }
}

class LiveWatchesTreeTable(session: LiveWatchesSession) : JTable(), Disposable {
  private val project = session.debugProcess.project
  val toolbarActions: ActionGroup = DefaultActionGroup(emptyList())
  val samplingOverlapPanel: JComponent = JPanel()

  init {
    model = DefaultTableModel(arrayOf("Expression"), 0).apply {
      project.service<LiveWatchesService>().expressions.forEach { addRow(arrayOf(it)) }
    }
  }

  /** A popup that takes an expression: on accept (Enter) a new one is added, or it replaces [expression]'s row; an empty
   *  text changes nothing. */
  fun createEditVariablePopup(expression: String?): JBPopup {
    val field = JTextField(expression.orEmpty()).apply { name = "expression" }
    val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(field, field).setTitle(expression ?: "Add watch").createPopup()
    field.addActionListener {
      popup.closeOk(null)
      val text = field.text.trim()
      if (text.isNotEmpty()) {
        val expressions = project.service<LiveWatchesService>().expressions
        val row = expressions.indexOf(expression)
        if (expression != null && row >= 0) {
          expressions[row] = text
          (model as DefaultTableModel).setValueAt(text, row, 0)
        }
        else {
          expressions += text
          (model as DefaultTableModel).addRow(arrayOf(text))
        }
      }
    }
    return popup
  }

  override fun dispose() {}

  companion object {
    val LIVE_WATCHES_TREE_TABLE_KEY: Key<LiveWatchesTreeTable> = Key.create("LIVE_WATCHES_TREE_TABLE_KEY")
  }
}

/** The "new" badge of a tab. */
class NewFeatureIcon : Icon {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    g.fillOval(x + 2, y + 2, 4, 4)
  }

  override fun getIconWidth(): Int = 8

  override fun getIconHeight(): Int = 8

  override fun toString(): String = "new"
}
