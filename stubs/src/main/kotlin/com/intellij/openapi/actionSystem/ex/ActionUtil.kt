// Stand-in of the host platform: finding and performing actions.
package com.intellij.openapi.actionSystem.ex

import com.intellij.idea.PluginHost
import com.intellij.idea.perform
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

object ActionUtil {
  @JvmStatic
  fun getAction(id: String): AnAction? = PluginHost.current.action(id)

  /** Updates [action] with [event]'s data, then performs it when enabled and visible. */
  @JvmStatic
  fun performAction(action: AnAction, event: AnActionEvent): Unit = PluginHost.current.perform(action, event.dataContext, event.place)
}
