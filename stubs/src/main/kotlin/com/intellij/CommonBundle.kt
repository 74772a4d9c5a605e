// Stand-in of the host platform: the texts of common buttons.
package com.intellij

object CommonBundle {
  @JvmStatic
  fun getCloseButtonText(): String = "Close"

  @JvmStatic
  fun getCancelButtonText(): String = "Cancel"
}
