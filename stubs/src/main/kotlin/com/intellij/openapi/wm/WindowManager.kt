// Stand-in of the host platform: project frames. There is no display; a frame is a plain component that stands for
// the last opened project's window.
package com.intellij.openapi.wm

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JPanel

class IdeFrame internal constructor(val project: Project) : JPanel()

class WindowManager private constructor() {
  fun findVisibleFrame(): JComponent? = synchronized(PluginHost.current.projects) { PluginHost.current.projects.lastOrNull() }?.let(::IdeFrame)

  companion object {
    @JvmStatic
    fun getInstance(): WindowManager = WindowManager()
  }
}
