// Stand-in of the host platform: project frames. There is no display; a frame is a root pane that stands for the
// project's window and holds its main toolbar, whose buttons are the actions of group MainToolbar.
package com.intellij.openapi.wm

import com.intellij.idea.PluginHost
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRootPane

class IdeFrame internal constructor(val project: Project) : JRootPane() {
  init {
    contentPane.add(Toolbar(ActionPlaces.MAIN_TOOLBAR, PluginHost.current.groupActions("MainToolbar")))
  }

  private class Toolbar(override val place: String, actions: List<AnAction>) : JPanel(), ActionToolbar {
    override val component: JComponent get() = this

    init {
      actions.forEach { add(ActionButton(it)) }
    }
  }
}

class WindowManager private constructor() {
  fun findVisibleFrame(): JComponent? = synchronized(PluginHost.current.projects) { PluginHost.current.projects.lastOrNull() }?.let(::getFrame)

  fun getFrame(project: Project): IdeFrame? = synchronized(project) {
    project.getUserData(FRAME) ?: IdeFrame(project).also { project.putUserData(FRAME, it) }
  }

  companion object {
    private val FRAME = Key.create<IdeFrame>("frame")

    @JvmStatic
    fun getInstance(): WindowManager = WindowManager()
  }
}

class IdeFocusManager private constructor() {
  /** The frame of the project opened last. */
  val lastFocusedFrame: IdeFrame? get() = WindowManager.getInstance().findVisibleFrame() as IdeFrame?

  companion object {
    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = IdeFocusManager()
  }
}
