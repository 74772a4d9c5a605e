// Stand-in of the host platform: the gaps of the Kotlin UI DSL's grid, in unscaled pixels.
package com.intellij.ui.dsl.gridLayout

data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  val width: Int get() = left + right

  companion object {
    @JvmField
    val EMPTY: UnscaledGaps = UnscaledGaps()
  }
}

data class UnscaledGapsY(val top: Int = 0, val bottom: Int = 0)
