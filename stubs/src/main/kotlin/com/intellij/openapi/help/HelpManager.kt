// Stand-in of the host platform: the help browser; a help topic is printed as `[help] <id>`.
package com.intellij.openapi.help

import com.intellij.idea.PluginHost

class HelpManager private constructor() {
  fun invokeHelp(id: String?): Unit = PluginHost.show("help", id.orEmpty())

  companion object {
    @JvmStatic
    fun getInstance(): HelpManager = HelpManager()
  }
}
