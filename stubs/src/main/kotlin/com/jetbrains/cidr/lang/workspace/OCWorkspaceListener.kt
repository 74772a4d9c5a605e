// Stand-in of the host platform: what listens to the C/C++ workspace of a project (published on the project's bus).
package com.jetbrains.cidr.lang.workspace

import com.intellij.util.messages.Topic

interface OCWorkspaceListener {
  /** The workspace finished loading; [ok] tells whether it loaded without errors. */
  fun workspaceInitializationFinished(ok: Boolean) {}

  companion object {
    @JvmField
    val TOPIC: Topic<OCWorkspaceListener> = Topic(OCWorkspaceListener::class.java)
  }
}
