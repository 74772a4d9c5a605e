// Stand-in of the host platform: UI scaling; the stand-in draws at scale 1.
package com.intellij.ui.scale

object JBUIScale {
  @JvmStatic
  fun scale(value: Float): Float = value
}
