// Stand-in of the host platform: fonts, scaling (1) and colors of the current look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Font
import javax.swing.UIManager

object JBFont {
  @JvmStatic
  fun label(): Font = UIManager.getFont("Label.font")
}

object JBUI {
  @JvmStatic
  fun scale(value: Int): Int = value
}

object UIUtil {
  @JvmStatic
  fun getPanelBackground(): Color = UIManager.getColor("Panel.background")
}
