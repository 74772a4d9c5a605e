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

  /** The icon at [path] (the classic one; the new UI's at [expUIPath] is not used without a display). */
  fun loadRasterizedIcon(path: String, expUIPath: String?, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon {
    expUIPath?.let { checkNotNull(classLoader.getResource(it)) { "no icon $it" } }
    return loadRasterizedIcon(path, classLoader, cacheKey, flags)
  }

  companion object {
    @JvmStatic
    fun getInstance(): IconManager = IconManager()
  }
}
