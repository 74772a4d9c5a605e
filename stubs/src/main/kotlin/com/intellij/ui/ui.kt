// Stand-in of the host platform: editor banners, their links and got-it tooltips, colors, borders and client
// properties, without a display; the UI mode and the licence (none). What can be clicked is kept by its text for the `click` command.
package com.intellij.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.PluginHost
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Key
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Color
import java.awt.Component
import java.awt.Point
import java.util.function.Function
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.UIManager
import javax.swing.border.Border

/** Gives the banner that the host shows above each editor of a file, or null for none. */
interface EditorNotificationProvider {
  fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>?
}

open class EditorNotificationPanel(fileEditor: FileEditor?, val status: Status) : JPanel() {
  enum class Status { Warning }

  var text: String = ""

  fun createActionLabel(text: String, action: Runnable, showInDropDown: Boolean): HyperlinkLabel = HyperlinkLabel(text, action).also { add(it) }

  /** Adds the close button, which runs [action] when clicked, and returns it. */
  fun setCloseAction(action: Runnable): JComponent = HyperlinkLabel("Close", action).also { add(it) }

  /** `status | text | links`, as the host shows it; a disabled link is a plain label. */
  override fun toString(): String = "$status | $text | " + components.filterIsInstance<HyperlinkLabel>().filter { it.isVisible }
    .joinToString { it.text + if (it.isEnabled) "" else " (disabled)" }
}

class HyperlinkLabel(text: String, action: Runnable) : JLabel(text) {
  constructor(text: String) : this(text, Runnable {})

  init {
    PluginHost.current.clickables[text] = { if (isEnabled && isVisible) action.run() }
  }

  fun setFontSize(size: com.intellij.util.ui.UIUtil.FontSize) {}
}

/** The icon that turns while something loads (a blank 16x16 one here). */
object AnimatedIcon {
  class Default : javax.swing.Icon {
    override fun paintIcon(c: Component?, g: java.awt.Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
  }
}

/**
 * A tooltip with a "Got it" and maybe a second button, shown at most [withShowCount] times (default once), counted in
 * the options file under `got.it.tooltip.<id>`.
 */
class GotItTooltip(private val id: String, private val text: String, parentDisposable: Disposable? = null) {
  private var showCount = 1
  private var header = ""
  private var secondary: Pair<String, () -> Unit>? = null
  private val shown get() = PropertiesComponent.getInstance().getInt("got.it.tooltip.$id", 0)

  fun withShowCount(count: Int): GotItTooltip = apply { showCount = count }

  fun withHeader(header: String): GotItTooltip = apply { this.header = header }

  fun withPosition(position: Balloon.Position): GotItTooltip = this

  fun withSecondaryButton(label: String, action: () -> Unit): GotItTooltip = apply { secondary = label to action }

  fun canShow(): Boolean = shown < showCount

  /** Shows the tooltip at [component] (a toolbar button is named by its action), unless it was shown enough. */
  fun show(component: JComponent, pointProvider: (Component, Balloon) -> Point) {
    if (!canShow()) return
    PropertiesComponent.getInstance().setValue("got.it.tooltip.$id", (shown + 1).toString(), "0")
    PluginHost.current.clickables["Got it"] = {}
    secondary?.let { (label, action) -> PluginHost.current.clickables[label] = action }
    val anchor = (component as? ActionButton)?.let { "at " + ActionManager.getInstance().getId(it.action) }
    PluginHost.show("tooltip", listOfNotNull(header.ifEmpty { null }, text, listOfNotNull("Got it", secondary?.first).joinToString(), anchor).joinToString(" | "))
  }

  companion object {
    val BOTTOM_MIDDLE: (Component, Balloon) -> Point = { component, _ -> Point(component.width / 2, component.height) }
  }
}

class JBColor private constructor() {
  companion object {
    /** The theme's color [name], else [default]. */
    @JvmStatic
    fun namedColor(name: String, default: Color): Color = UIManager.getColor(name) ?: default
  }
}

object ClientProperty {
  @JvmStatic
  fun <T> put(component: JComponent, key: Key<T>, value: T?): Unit = component.putClientProperty(key, value)
}

object PopupBorder {
  object Factory {
    @JvmStatic
    fun create(active: Boolean, windowWithShadow: Boolean): Border = BorderFactory.createLineBorder(Color.GRAY)
  }
}

/** Windows get rounded corners; without a display there is no window, so nothing changes. */
object WindowRoundedCornersManager {
  @JvmStatic
  fun configure(dialog: DialogWrapper) {}
}

/** The host's new UI is on. */
object ExperimentalUI {
  @JvmStatic
  fun isNewUI(): Boolean = true
}

/** The licence the IDE runs under. The stand-in has no licensing service: it always answers "no licence" (no data). */
class LicensingFacade private constructor() {
  val metadata: String? get() = null

  companion object {
    fun getInstance(): LicensingFacade? = LicensingFacade()
  }
}

/** A help icon whose tooltip holds [description] and a link that runs [action]; clickable by the link's text. */
object ContextHelpLabel {
  @JvmStatic
  fun createWithLink(title: String?, description: String, linkText: String, action: Runnable): JLabel = JLabel().also {
    it.toolTipText = description
    PluginHost.current.clickables[linkText] = action::run
  }
}

class SimpleTextAttributes private constructor() {
  companion object {
    @JvmField
    val LINK_PLAIN_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes()
  }
}
