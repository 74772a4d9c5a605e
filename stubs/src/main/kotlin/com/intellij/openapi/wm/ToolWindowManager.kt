// Stand-in of the host platform: a project's tool windows, each with its tabs (contents). There is no display: a tool
// window holds its components.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager

class ToolWindow {
  val contentManager: ContentManager = ContentManager()
}

class ToolWindowManager(project: Project) {
  private val toolWindows = java.util.concurrent.ConcurrentHashMap<String, ToolWindow>()

  fun getToolWindow(id: String): ToolWindow? = toolWindows[id]

  /** Shows [content] in tool window [id] (created on first use), in place of a tab of the same name. */
  fun show(id: String, content: Content) {
    val contents = toolWindows.computeIfAbsent(id) { ToolWindow() }.contentManager.contents
    synchronized(contents) {
      contents.removeAll { it.displayName == content.displayName }
      contents += content
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
