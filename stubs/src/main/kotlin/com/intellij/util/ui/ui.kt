// Stand-in of the host platform: fonts, scaling (1) and colors of the current look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Font
import javax.swing.JComponent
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

  /** [parent] or the first component of type [cls] inside it. */
  @JvmStatic
  fun <T : JComponent> findComponentOfType(parent: JComponent?, cls: Class<T>): T? = when {
    parent == null || cls.isInstance(parent) -> parent?.let(cls::cast)
    else -> parent.components.filterIsInstance<JComponent>().firstNotNullOfOrNull { findComponentOfType(it, cls) }
  }
}
