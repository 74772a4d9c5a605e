// Stand-in of the host platform: the host's own actions, menus and modes. The stand-in has no distraction-free mode.
package com.intellij.ide.actions

import com.intellij.idea.PluginHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

object DistractionFreeModeController {
  @JvmStatic
  fun shouldMinimizeCustomHeader(): Boolean = false
}

/** The stand-in has no New popup menu. */
object NewActionGroup {
  @JvmStatic
  fun isActionInNewPopupMenu(action: AnAction): Boolean = false
}

/** The main toolbar's settings button (id SettingsEntryPoint): it opens the settings menu. */
class SettingsEntryPointAction : DumbAwareAction("Settings") {
  override fun actionPerformed(e: AnActionEvent): Unit = PluginHost.show("popup", "Settings")
}
