// Stand-in of the host platform: parts of the welcome screen. It shows no notifications, so its toolbar is empty.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.util.ui.UIUtil
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JPanel

class TabbedWelcomeScreen private constructor() {
  abstract class DefaultWelcomeScreenTab(override val title: String) : WelcomeScreenTab
}

object WelcomeScreenComponentFactory {
  @JvmStatic
  fun createNotificationToolbar(parentDisposable: Disposable): JComponent = JPanel()
}

object WelcomeScreenUIManager {
  @JvmStatic
  fun getMainAssociatedComponentBackground(): Color = UIUtil.getPanelBackground()
}

/** An action that also has a panel: a wizard step. */
abstract class AbstractActionWithPanel : com.intellij.openapi.project.DumbAwareAction()
