// Stand-in of the host platform: the host's own icons, blank (the stand-in ships no images).
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  object Nodes {
    @JvmField
    val Module: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
  }
}
