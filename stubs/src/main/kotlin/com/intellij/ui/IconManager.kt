// Stand-in of the host platform: icons loaded from a class loader's resources (no drawing: there is no display).
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class IconManager private constructor() {
  fun loadRasterizedIcon(path: String, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon {
    checkNotNull(classLoader.getResource(path)) { "no icon $path" }
    return object : Icon {
      override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
      override fun getIconWidth(): Int = 16
      override fun getIconHeight(): Int = 16
      override fun toString(): String = path
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): IconManager = IconManager()
  }
}
