// Stand-in of the host platform: scaled icons.
package com.intellij.ui.icons

import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.Icon
import kotlin.math.roundToInt

/** [icon] drawn [scale] times its size. */
fun scaleIconOrLoadCustomVersion(icon: Icon, scale: Float): Icon = object : Icon {
  // Always scales, unlike the platform's, which may load a custom-size version instead.
  override fun getIconWidth(): Int = (icon.iconWidth * scale).roundToInt()

  override fun getIconHeight(): Int = (icon.iconHeight * scale).roundToInt()

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val g2 = g.create() as Graphics2D
    g2.translate(x, y)
    g2.scale(scale.toDouble(), scale.toDouble())
    icon.paintIcon(c, g2, 0, 0)
    g2.dispose()
  }
}
