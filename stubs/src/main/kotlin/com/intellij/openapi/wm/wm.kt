// Stand-in of the host platform: the welcome screen's tabs, and the projects' frames without a display: a frame is a
// root pane holding the main toolbar, whose buttons are the actions of group MainToolbar.
package com.intellij.openapi.wm

import com.intellij.idea.PluginHost
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRootPane

interface WelcomeScreen

interface WelcomeScreenTab {
  val title: String

  fun buildComponent(): JComponent
}

interface WelcomeTabFactory {
  fun createWelcomeTabs(ws: WelcomeScreen, parentDisposable: Disposable): List<WelcomeScreenTab?>

  fun isApplicable(): Boolean = true

  companion object {
    @JvmField
    val WELCOME_TAB_FACTORY_EP: ExtensionPointName<WelcomeTabFactory> = ExtensionPointName("com.intellij.welcomeTabFactory")
  }
}

class ProjectFrame internal constructor(actions: List<AnAction>) {
  val rootPane: JRootPane = JRootPane().apply { contentPane.add(Toolbar(ActionPlaces.MAIN_TOOLBAR, actions)) }

  private class Toolbar(override val place: String, actions: List<AnAction>) : JPanel(), ActionToolbar {
    override val component: JComponent get() = this

    init {
      actions.forEach { add(ActionButton(it)) }
    }
  }
}

class WindowManager private constructor() {
  fun getFrame(project: Project): ProjectFrame? = synchronized(project) {
    project.getUserData(FRAME) ?: ProjectFrame(PluginHost.current.groupActions("MainToolbar")).also { project.putUserData(FRAME, it) }
  }

  companion object {
    private val FRAME = Key.create<ProjectFrame>("frame")

    @JvmStatic
    fun getInstance(): WindowManager = WindowManager()
  }
}
