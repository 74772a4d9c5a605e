// Stand-in of the host platform: the IDE's background color.
package com.intellij.openapi.wm.impl

import com.intellij.util.ui.UIUtil
import java.awt.Color

object IdeBackgroundUtil {
  @JvmStatic
  fun getIdeBackgroundColor(): Color = UIUtil.getPanelBackground()
}
