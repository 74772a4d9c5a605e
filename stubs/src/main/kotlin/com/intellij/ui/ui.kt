// Stand-in of the host platform: UI helpers (colors, borders, client properties, got-it tooltips) without a display.
package com.intellij.ui

import com.intellij.idea.PluginHost
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Key
import java.awt.Color
import java.awt.Component
import java.awt.Point
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.UIManager
import javax.swing.border.Border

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

/** A tooltip with a "Got it" button, shown once: the host remembers it under `got.it.tooltip.<id>`. */
class GotItTooltip(private val id: String, private val text: String) {
  fun show(component: JComponent, pointProvider: (Component) -> Point) {
    val properties = PropertiesComponent.getInstance()
    if (properties.isValueSet("got.it.tooltip.$id")) return
    properties.setValue("got.it.tooltip.$id", true)
    val anchor = (component as? ActionButton)?.let { ActionManager.getInstance().getId(it.action) } ?: component.javaClass.simpleName
    PluginHost.show("tooltip", "$text (at $anchor)")
  }

  companion object {
    @JvmField
    val BOTTOM_MIDDLE: (Component) -> Point = { Point(it.width / 2, it.height) }
  }
}
