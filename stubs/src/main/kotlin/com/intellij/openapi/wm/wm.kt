// Stand-in of the host platform: the welcome screen's tabs.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.JComponent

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
