// Stand-in of the host platform: parts of the welcome screen and wizard steps. It shows no notifications, so its toolbar
// is empty.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.util.ui.UIUtil
import java.awt.Color
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

class TabbedWelcomeScreen private constructor() {
  abstract class DefaultWelcomeScreenTab(override val title: String) : WelcomeScreenTab
}

/** A wizard step: its panel and the button that carries it out. */
abstract class AbstractActionWithPanel : Disposable {
  abstract fun createPanel(): JPanel

  abstract val actionButton: JButton

  override fun dispose() {}
}

/** The stand-in shows no welcome screen: projects open directly. */
object NewWelcomeScreen {
  @JvmStatic
  fun updateNewProjectIconIfWelcomeScreen(e: AnActionEvent) {}
}

object WelcomeScreenComponentFactory {
  @JvmStatic
  fun createNotificationToolbar(parentDisposable: Disposable): JComponent = JPanel()
}

object WelcomeScreenUIManager {
  @JvmStatic
  fun getMainAssociatedComponentBackground(): Color = UIUtil.getPanelBackground()
}
