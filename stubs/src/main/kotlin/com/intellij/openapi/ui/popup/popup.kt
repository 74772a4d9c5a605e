// Stand-in of the host platform: balloons and popups. A popup prints its items and lets the `click` command choose one.
package com.intellij.openapi.ui.popup

import com.intellij.idea.PluginHost
import com.intellij.idea.perform
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.awt.RelativePoint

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

/** A popup; without a display, showing it prints `[popup] <text>`. */
interface JBPopup {
  fun showInCenterOf(component: java.awt.Component)
}

class JBPopupFactory private constructor() {
  fun createMessage(text: String): JBPopup = object : JBPopup {
    override fun showInCenterOf(component: java.awt.Component) = PluginHost.show("popup", text)
  }

  enum class ActionSelectionAid { SPEEDSEARCH }

  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?, showDisabledActions: Boolean): ListPopup =
    ListPopup(title, group, dataContext)

  companion object {
    @JvmStatic
    fun getInstance(): JBPopupFactory = JBPopupFactory()
  }
}
