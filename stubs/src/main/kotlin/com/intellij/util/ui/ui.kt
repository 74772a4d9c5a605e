// Stand-in of the host platform: fonts, scaling (1) and colors of the current look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Font
import javax.swing.UIManager

class JBFont(font: Font) : Font(font) {
  companion object {
    @JvmStatic
    fun label(): JBFont = JBFont(UIManager.getFont("Label.font"))
  }
}

object JBUI {
  @JvmStatic
  fun scale(value: Int): Int = value

  object Fonts {
    @JvmStatic
    fun label(size: Float): JBFont = JBFont(JBFont.label().deriveFont(size))
  }
}

object UIUtil {
  @JvmStatic
  fun getPanelBackground(): Color = UIManager.getColor("Panel.background")
}
