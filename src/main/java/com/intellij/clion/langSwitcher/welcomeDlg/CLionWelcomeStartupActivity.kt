/*
 * Runs one-time promotions that offer switching between the Classic and Nova language engines when
 * a project opens. The startup activity calls runStartupPromos, which can first re-arm all promos
 * from a registry key. It then shows a welcome dialog while Classic is current, or a delayed
 * tooltip pointing back to Classic while Nova is current. Two application-level
 * PropertiesComponent flags carry state across startups: one stops the welcome dialog from
 * repeating, and the other arms the back-to-Classic tooltip for a later startup. Tooltips are
 * anchored by walking the project frame's Swing tree to a main-toolbar button for a given action.
 */
package com.intellij.clion.langSwitcher.welcomeDlg

import com.intellij.clion.langSwitcher.CLionLangSwitcherBundle
import com.intellij.clion.langSwitcher.CLionLanguagePluginKind
import com.intellij.clion.langSwitcher.CLionLanguagePluginSwitcherService
import com.intellij.clion.langSwitcher.actions.runToNovaSwitcherAction
import com.intellij.ide.actions.DistractionFreeModeController
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ide.util.TipAndTrickManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.GotItTooltip

import java.awt.Component

import javax.swing.JComponent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.PropertyKey

// Set once the Nova promo dialog has been shown on startup.
private const val NOVA_PROMO_ON_STARTUP_WAS_SHOWN_PROPERTY = "clion.nova.promo.on.startup"

// Set when the user switched to Nova; the back-to-Classic tooltip is shown on a later startup.
private const val CLASSIC_PROMO_IN_TOOLTIP_ON_STARTUP_PROPERTY = "clion.promo.classic.on.startup"

suspend fun runStartupPromos(project: Project) {
  // The reset runs before both checks, so the cleared and armed flags already take effect during
  // this same startup.
  if (restorePromoOnRestart()) {
    resetSingleActions()
  }

  if (shouldProposeSwitchToNova()) {
    showWelcomeDialog(project)
  }

  if (shouldProposeSwitchToClassicInSettings()) {
    showBackToClassicPromo(project)
  }
}

private suspend fun showBackToClassicPromo(project: Project) {
  // Show the back-to-Classic tooltip only once.
  val propertyManager = ApplicationManager.getApplication().serviceAsync<PropertiesComponent>()
  // The flag is cleared before the delay and the display, so the tooltip counts as shown even if
  // the coroutine is cancelled during the wait or no toolbar button is found.
  propertyManager.unsetValue(CLASSIC_PROMO_IN_TOOLTIP_ON_STARTUP_PROPERTY)

  // Waits 3000 ms before searching the toolbar on the EDT.
  delay(3000)
  withContext(Dispatchers.EDT) {
    showYouMaySwitchToClassic(project)
  }
}

private suspend fun showWelcomeDialog(project: Project) {
  // Show the welcome dialog only once.
  val propertyManager = ApplicationManager.getApplication().serviceAsync<PropertiesComponent>()
  // The flag is set before the dialog opens, so the dialog is not offered again even if showing it
  // throws.
  propertyManager.setValue(NOVA_PROMO_ON_STARTUP_WAS_SHOWN_PROPERTY, true)

  // Suppress tips while the welcome dialog is shown; the previous state is restored afterwards.
  val tipsState = project.getUserData(TipAndTrickManager.DISABLE_TIPS_FOR_PROJECT)

  // The finally block puts back the earlier value, possibly null, even if a dialog throws or the
  // coroutine is cancelled.
  try {
    project.putUserData(TipAndTrickManager.DISABLE_TIPS_FOR_PROJECT, true)

    // Dialogs are shown on EDT
    withContext(Dispatchers.EDT) {
      val welcomeDialog = CLionNovaSwitchDialog(project)
      if (welcomeDialog.showAndGet()) {
        runToNovaSwitcherAction()
        // The reminder tooltip appears only if the advanced option is still false after the
        // switcher action has run.
        if (!AdvancedSettings.getBoolean(CLionLanguagePluginSwitcherService.CLION_USE_RADLER_ADVANCED_OPTION)) {
          showYouMaySwitchToNova(project)
        }
        // Offer switching back to Classic on a later startup.
        propertyManager.setValue(CLASSIC_PROMO_IN_TOOLTIP_ON_STARTUP_PROPERTY, true)
      }
      else {
        // Declining the switch opens the feedback dialog instead; its second argument comes from a
        // registry flag.
        val feedbackDialog = CLionFeedbackStayWithClassicDialog(project, Registry.`is`("classic.feedback.form.test"))
        if (feedbackDialog.showAndGet()) {
          showThankYouForFeedback(project)
        }
        else {
          // Dismissing the feedback dialog still leaves the reminder tooltip on the switcher
          // button.
          showYouMaySwitchToNova(project)
        }
      }
    }
  }
  finally {
    project.putUserData(TipAndTrickManager.DISABLE_TIPS_FOR_PROJECT, tipsState)
  }
}

private fun restorePromoOnRestart(): Boolean {
  return Registry.`is`("clion.nova.promo.restore.on.restart")
}

/**
 * Every condition must hold. The defaults used when nothing is set are true for the registry key,
 * "true" for the tips property and "false" for the skip-wizard property.
 */
private fun isPromoOnStartEnabled(): Boolean = Registry.`is`("clion.promo.on.start.enable", true) &&
                                               !ApplicationManager.getApplication().isUnitTestMode &&
                                               !ApplicationManager.getApplication().isHeadlessEnvironment &&
                                               !DistractionFreeModeController.shouldMinimizeCustomHeader() &&
                                               System.getProperty("ide.show.tips.on.startup.default.value", "true").toBoolean() &&
                                               !System.getProperty("clion.skip.open.wizard", "false").toBoolean()

private fun shouldProposeSwitchToNova(): Boolean {
  return CLionLanguagePluginKind.isCurrentClassic() && isPromoOnStartEnabled() &&
         !PropertiesComponent.getInstance().getBoolean(NOVA_PROMO_ON_STARTUP_WAS_SHOWN_PROPERTY)
}

private fun shouldProposeSwitchToClassicInSettings(): Boolean {
  return CLionLanguagePluginKind.isCurrentNova() && isPromoOnStartEnabled() &&
         PropertiesComponent.getInstance().getBoolean(CLASSIC_PROMO_IN_TOOLTIP_ON_STARTUP_PROPERTY)
}

private fun showYouMaySwitchToClassic(project: Project) {
  showToolbarTooltip(project, "SettingsEntryPoint", "clion.promo.you.may.switch.to.classic")
}

private fun showThankYouForFeedback(project: Project) {
  showToolbarTooltip(project, "CLion.ToNovaSwitcherFromToolbarAction", "clion.promo.thank.you.for.feedback")
}

private fun showYouMaySwitchToNova(project: Project) {
  showToolbarTooltip(project, "CLion.ToNovaSwitcherFromToolbarAction", "clion.promo.you.may.switch.to.nova")
}

private fun showToolbarTooltip(project: Project, actionId: String, @PropertyKey(resourceBundle = "messages.CLionLangSwitcherBundle") messageKey: String) {
  // If no matching button is found, nothing is shown and no error is raised. The same message key
  // is passed to getItTooltipId in resetSingleActions.
  findToolbarIconPosition(project, "MainToolbar", actionId)?.let { actionButton ->
    GotItTooltip(messageKey, CLionLangSwitcherBundle.message(messageKey))
      .show(actionButton, GotItTooltip.BOTTOM_MIDDLE)
  }
}

private fun findToolbarIconPosition(project: Project, toolbarId: String, actionId: String): ActionButton? {
  // Returns null when the action is not registered or the project has no frame.
  ActionManager.getInstance().getAction(actionId)?.let { action ->
    WindowManager.getInstance().getFrame(project)?.let { frame ->
      return findToolbarComponent(frame.rootPane, toolbarId, action)
    }
  }

  return null
}

/**
 * Depth-first search from the root pane that returns the first match. Buttons are matched by
 * comparing their action with ==.
 */
private fun findToolbarComponent(component: Component, toolbarId: String, action: AnAction): ActionButton? {
  if (component is ActionToolbar && component.place == toolbarId) {
    for (c in component.component.components) {
      if (c is ActionButton && action == c.action) {
        return c
      }
    }
  }

  // A matching toolbar that lacks the button is still searched through its children, as is every
  // other container.
  if (component is JComponent) {
    for (c in component.components) {
      findToolbarComponent(c, toolbarId, action)?.let {
        return it
      }
    }
  }

  return null
}

private suspend fun resetSingleActions() {
  val propertyManager = ApplicationManager.getApplication().serviceAsync<PropertiesComponent>()
  // The three keys cleared here are built from the same message keys that the tooltip helpers use.
  propertyManager.unsetValue(getItTooltipId("clion.promo.you.may.switch.to.classic"))
  propertyManager.unsetValue(getItTooltipId("clion.promo.thank.you.for.feedback"))
  propertyManager.unsetValue(getItTooltipId("clion.promo.you.may.switch.to.nova"))
  propertyManager.unsetValue(NOVA_PROMO_ON_STARTUP_WAS_SHOWN_PROPERTY)
  // Arming this flag lets the back-to-Classic tooltip show on this startup if Nova is current.
  propertyManager.setValue(CLASSIC_PROMO_IN_TOOLTIP_ON_STARTUP_PROPERTY, true)
}

/**
 * For example, "clion.promo.thank.you.for.feedback" becomes
 * "got.it.tooltip.clion.promo.thank.you.for.feedback".
 */
private fun getItTooltipId(@PropertyKey(resourceBundle = "messages.CLionLangSwitcherBundle") tooltipMessageId: String) =
  "got.it.tooltip.${tooltipMessageId}"

class CLionWelcomeStartupActivity : ProjectActivity {
  /**
   * Runs for each opened project, so the application-level flags are what keep the promos from
   * repeating across projects.
   */
  override suspend fun execute(project: Project) = runStartupPromos(project)
}
