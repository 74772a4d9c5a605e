// Stand-in of the host platform: the host's own icons, blank (there is no display); each is known by its name.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

private class HostIcon(private val name: String) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
  override fun toString(): String = name
}

object AllIcons {
  object General {
    @JvmField val BalloonError: Icon = HostIcon("BalloonError")
    @JvmField val BalloonWarning: Icon = HostIcon("BalloonWarning")
    @JvmField val Information: Icon = HostIcon("Information")
  }

  object Nodes {
    @JvmField val Module: Icon = HostIcon("Module")
  }
}
