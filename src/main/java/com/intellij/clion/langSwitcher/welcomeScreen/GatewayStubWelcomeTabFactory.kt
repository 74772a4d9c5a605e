/*
 * Adds a welcome screen tab that offers to enable the remote development plugins when the current
 * language plugin kind is Nova and no Gateway welcome tab factory is registered. createWelcomeTabs
 * decides whether to return the tab, and isApplicable keeps the factory out of remote development
 * hosts. The tab centers a message and a button that enables each plugin id in turn and then
 * suggests a restart if any enable call succeeded. A notification toolbar sits at the bottom
 * right, tied to the disposable passed in from the welcome screen.
 */
package com.intellij.clion.langSwitcher.welcomeScreen

import com.intellij.clion.langSwitcher.CLionLangSwitcherBundle.message
import com.intellij.clion.langSwitcher.CLionLanguagePluginKind
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.ui.RegistryBooleanOptionDescriptor
import com.intellij.idea.AppMode
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.InternalIgnoreDependencyViolation
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.wm.WelcomeScreen
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenComponentFactory
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.EmptySpacingConfiguration
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.SmartList
import javax.swing.JComponent

@InternalIgnoreDependencyViolation
class GatewayStubWelcomeTabFactory : WelcomeTabFactory {
  companion object {
    private val LOG = logger<GatewayStubWelcomeTabFactory>()
  }

  class GatewayStubTab(private val welcomeScreen: WelcomeScreen, parentDisposable: Disposable) : TabbedWelcomeScreen.DefaultWelcomeScreenTab(message("remote.stub.welcome.tab.title")) {
    /**
     * Created once per tab from the parent disposable, so its lifetime follows the welcome screen
     * rather than each rebuilt component.
     */
    private val notificationPanel = WelcomeScreenComponentFactory.createNotificationToolbar(parentDisposable)

    override fun buildComponent(): JComponent {
      val contentWrapper = Wrapper(
        panel {
          row {
            text(message("remote.stub.welcome.need.classic"))
              .resizableColumn().align(AlignX.CENTER).gap(RightGap.COLUMNS)
          }
          row {
            button(message("remote.stub.enable.remdev.button.switch")) {
              // Set by any enable call that returns without throwing: if the host plugin enables
              // and the client plugin throws, one error is logged and a restart is still
              // suggested; if both throw, no restart is suggested.
              var needRestart = false
              remoteDevPluginIds.forEach { pluginId ->
                try {
                  PluginManager.getInstance().enablePlugin(PluginId.getId(pluginId))
                  needRestart = true
                }
                catch (e : Throwable) {
                  LOG.error("Problem while $pluginId plugin enable", e)
                }
              }
              if(needRestart) RegistryBooleanOptionDescriptor.suggestRestart(null)
            }.align(AlignX.CENTER)
          }
        }.withBackground(WelcomeScreenUIManager.getMainAssociatedComponentBackground())
      )
      // Empty spacing removes the default row gaps, and the resizable first row takes the leftover
      // height so the message stays vertically centered above the toolbar.
      return panel {
        customizeSpacingConfiguration(EmptySpacingConfiguration()) {
          row {
            cell(contentWrapper).align(Align.CENTER)
          }.resizableRow()
          row {
            cell(notificationPanel).align(AlignX.RIGHT).applyToComponent {
              // Clearing the visual paddings lets the toolbar sit flush against the right edge.
              putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
            }
          }
        }
      }.withBackground(WelcomeScreenUIManager.getMainAssociatedComponentBackground())
    }
  }

  override fun createWelcomeTabs(ws: WelcomeScreen, parentDisposable: Disposable): List<WelcomeScreenTab?> {
    // The stub is shown only when no real Gateway welcome tab is registered
    val noGatewayTabFactory = (WelcomeTabFactory.WELCOME_TAB_FACTORY_EP.extensionList).none { it.javaClass.name.endsWith("GatewayWelcomeTabFactory") }
    if(noGatewayTabFactory && CLionLanguagePluginKind.isCurrentNova()) {
      return SmartList(GatewayStubTab(ws, parentDisposable))
    }
    // An empty list means no tab is added.
    return ArrayList()
  }

  /**
   * Reports the factory as inapplicable when the IDE runs as a remote development host.
   */
  override fun isApplicable(): Boolean {
    return !AppMode.isRemoteDevHost()
  }
}

/**
 * The remote development plugins that the stub tab's button enables.
 */
internal val remoteDevPluginIds: List<String> = listOf("com.intellij.remoteDevelopment.host", "com.intellij.remoteDevelopment.client")
