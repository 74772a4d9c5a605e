// Stand-in of the host platform: the panel that the Kotlin UI DSL builds.
package com.intellij.openapi.ui

import java.awt.Color
import javax.swing.JPanel

class DialogPanel : JPanel() {
  fun withBackground(color: Color): DialogPanel = also { background = color }
}
