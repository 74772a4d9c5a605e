// Stand-in of the host platform: a panel that holds one component.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class Wrapper(content: JComponent) : JPanel(BorderLayout()) {
  init {
    add(content)
  }
}
