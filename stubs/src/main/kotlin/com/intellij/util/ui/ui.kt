// Stand-in of the host platform: fonts, scaling (1) and colors of the current look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Font
import javax.swing.JComponent
import javax.swing.UIManager
import kotlinx.coroutines.launch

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

  /** [parent] or the first component of type [cls] inside it. */
  @JvmStatic
  fun <T : JComponent> findComponentOfType(parent: JComponent?, cls: Class<T>): T? = when {
    parent == null || cls.isInstance(parent) -> parent?.let(cls::cast)
    else -> parent.components.filterIsInstance<JComponent>().firstNotNullOfOrNull { findComponentOfType(it, cls) }
  }

  enum class FontSize { SMALL }
}

/** The client property that holds the job of [showingScope], cancelled when the host stops showing the component. */
const val SHOWING_JOB: String = "showingScope.job"

/** Runs [action] while the component shows: here from now until the host hides it (see [SHOWING_JOB]). */
fun javax.swing.JComponent.showingScope(name: String, action: suspend kotlinx.coroutines.CoroutineScope.() -> Unit) {
  putClientProperty(SHOWING_JOB, com.intellij.openapi.application.application.childScope().launch(block = action))
}
