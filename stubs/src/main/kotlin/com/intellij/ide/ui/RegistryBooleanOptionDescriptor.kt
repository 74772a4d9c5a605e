// Stand-in of the host platform: the offer to restart the IDE once a setting that needs it has changed.
package com.intellij.ide.ui

import com.intellij.idea.PluginHost
import javax.swing.JComponent

object RegistryBooleanOptionDescriptor {
  @JvmStatic
  fun suggestRestart(parentComponent: JComponent?): Unit = PluginHost.show("restart", "restart the IDE to apply the changes?")
}
