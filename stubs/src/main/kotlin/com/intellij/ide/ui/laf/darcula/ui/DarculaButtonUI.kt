// Stand-in of the host platform: the client property that draws a button in the default style.
package com.intellij.ide.ui.laf.darcula.ui

import com.intellij.openapi.util.Key

object DarculaButtonUI {
  @JvmField
  val DEFAULT_STYLE_KEY: Key<Boolean> = Key.create("JButton.defaultStyle")
}
