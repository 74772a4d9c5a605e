// Stand-in of the host platform: balloons and popups. A list popup prints its items and lets the `click` command choose
// one; a component popup prints its form and lets the `type` command fill it in.
package com.intellij.openapi.ui.popup

import com.intellij.idea.PluginHost
import com.intellij.idea.perform
import com.intellij.idea.showForm
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.awt.RelativePoint
import java.awt.Component
import java.awt.event.InputEvent
import javax.swing.JComponent

/** Without a display no balloon is shown. */
interface Balloon {
  enum class Position { below }

  fun addListener(listener: JBPopupListener)
}

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

class LightweightWindowEvent

class ListPopup internal constructor(private val title: String?, private val group: ActionGroup, private val dataContext: DataContext) {
  fun show(point: RelativePoint) {
    val actions = group.getChildren(null)
    for (action in actions) {
      PluginHost.current.clickables[action.templatePresentation.text.orEmpty()] = { PluginHost.current.perform(action, dataContext, ActionPlaces.POPUP) }
    }
    PluginHost.show("popup", listOfNotNull(title, actions.joinToString { it.templatePresentation.text.orEmpty() }).joinToString(" | "))
  }
}

/** A popup of a component; without a display, showing it prints `[popup] <title>` and its form. It stays open, over
 *  the component it was shown in, until it is closed; what the `type` command types goes to its [focus] component. */
class JBPopup internal constructor(private val content: JComponent, val focus: JComponent?, private val title: String?) {
  /** The component the popup was shown over. */
  var owner: Component? = null
    private set

  fun showInCenterOf(component: Component) {
    owner = component
    open = this
    PluginHost.show("popup", title.orEmpty())
    showForm(content)
  }

  fun closeOk(event: InputEvent?) {
    if (open === this) open = null
  }

  companion object {
    /** The popup shown and not closed yet. */
    @Volatile
    var open: JBPopup? = null
      private set
  }
}

class ComponentPopupBuilder internal constructor(private val content: JComponent, private val focus: JComponent?) {
  private var title: String? = null

  fun setTitle(title: String?): ComponentPopupBuilder = also { this.title = title }

  fun createPopup(): JBPopup = JBPopup(content, focus, title)
}

class JBPopupFactory private constructor() {
  fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?): ComponentPopupBuilder =
    ComponentPopupBuilder(content, preferableFocusComponent)

  enum class ActionSelectionAid { SPEEDSEARCH }

  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?, showDisabledActions: Boolean): ListPopup =
    ListPopup(title, group, dataContext)

  companion object {
    @JvmStatic
    fun getInstance(): JBPopupFactory = JBPopupFactory()
  }
}
