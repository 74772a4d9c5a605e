// Stand-in of the host platform: the QML icon (a blank image; there is no display).
package com.intellij.qml.common.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object QmlCommonIcons {
  @JvmField
  val Qml: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
