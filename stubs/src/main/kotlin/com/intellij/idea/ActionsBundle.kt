// Stand-in of the host platform: the texts of actions, as plugin.xml registers them.
package com.intellij.idea

object ActionsBundle {
  @JvmStatic
  fun actionText(actionId: String): String = PluginHost.current.action(actionId)?.templatePresentation?.text ?: actionId
}
