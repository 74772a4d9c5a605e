/*
 * Fills an editor notification panel with a link to project fixes, which are gathered off the UI
 * thread. computeAndAddFixMenu first puts a disabled loading label on the panel on the EDT and
 * sets a close action that can show a one-time tooltip. It then gathers fixes for the file and
 * replaces the label with either a link that opens the fixes popup or a disabled no-fixes label.
 * The fix action group is also stored on the file under PROJECT_FIXES_KEY. One shared
 * HyperlinkReference lets each replacement remove the label placed by the step before.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.clion.projectStatus.CLionProjectStatusBundle
import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.clion.projectStatus.ProjectStatusUIService
import com.intellij.clion.projectStatus.fus.ProjectStatusWidgetCollector
import com.intellij.clion.projectStatus.popup.Docked
import com.intellij.clion.projectStatus.popup.PopupService
import com.intellij.clion.projectStatus.popup.ProjectFixesPopup
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.GotItTooltip
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.awt.RelativePoint
import java.awt.Point
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

@Service(Service.Level.PROJECT)
class EditorProjectNotificationPanelService(
  val project: Project,
  val coroutineScope: CoroutineScope,
) : Disposable.Default {

  fun computeAndAddFixMenu(panel: EditorNotificationPanel, file: VirtualFile) {
    coroutineScope.launch {
      // Shared by all EDT blocks below; it starts null, so the first replacement has no earlier
      // label to remove.
      val linkHolder = HyperlinkReference(null)

      withContext(Dispatchers.EDT) {
        panel.replaceLink(linkHolder) {
          it.createEmptyActionLabel(CLionProjectStatusBundle.message("project.popup.loading"))
        }

        val service = ProjectStatusUIService.getInstanceAsync(project)

        // Declared before setCloseAction so the lambda can reach the button that call returns; the
        // lambda runs only on close, after the assignment.
        var closeButton: JComponent? = null
        closeButton = panel.setCloseAction {
          val anchor = checkNotNull(closeButton) { "Close button is not initialized" }
          // Shown at most once; if it cannot be shown, or the user picks the secondary button, the
          // UI kind switches to Widget.
          GotItTooltip(
            GOT_IT_ID,
            CLionProjectStatusBundle.message("project.notifications.tooltip.text"),
            this@EditorProjectNotificationPanelService
          )
            .withShowCount(1)
            .withHeader(CLionProjectStatusBundle.message("project.notifications.tooltip.header"))
            .withPosition(Balloon.Position.below)
            .withSecondaryButton(CLionProjectStatusBundle.message("project.notifications.tooltip.disable")) {
              service.uiKind = ProjectStatusUIService.UIKind.Widget
            }
            .takeIf { it.canShow() }
            ?.show(anchor, GotItTooltip.BOTTOM_MIDDLE)
            ?: run { service.uiKind = ProjectStatusUIService.UIKind.Widget }
        }
      }

      // If the file became invalid while loading, the panel keeps its loading label and no fixes
      // are gathered.
      if (!readAction { file.isValid }) return@launch

      val dataContext = SimpleDataContext.builder()
        .add(CommonDataKeys.PROJECT, project)
        .add(CommonDataKeys.VIRTUAL_FILE, file)
        .build()
      val fixes = PopupService.collectFixes(project, dataContext)
      if (fixes.isNotEmpty()) {
        val menu = ProjectFixesPopup.createActionGroup(fixes)
        // Other code can read this file's fixes here; the empty branch clears it so no stale group
        // stays.
        file.putUserData(PROJECT_FIXES_KEY, menu)

        withContext(Dispatchers.EDT) {
          panel.replaceLink(linkHolder) {
            it.createActionLabel(CLionProjectStatusBundle.message("project.notifications.show.fixes.text"), {
              // Reads the holder at click time and does nothing when no label is set.
              val link = linkHolder.link ?: return@createActionLabel
              val popup = ProjectFixesPopup(dataContext, Docked.TOP, menu)
              ProjectStatusWidgetCollector.logFixMenuShown()
              // Anchors the popup at the link's lower-left corner, e.g. a 20 px tall label gives
              // point (0, 20).
              popup.show(RelativePoint(link, Point(0, link.preferredSize.height)))
            }, false)
          }
        }
      }
      else {
        file.putUserData(PROJECT_FIXES_KEY, null)

        withContext(Dispatchers.EDT) {
          panel.replaceLink(linkHolder) {
            it.createEmptyActionLabel(CLionProjectStatusBundle.message("project.popup.no.fixes"))
          }
        }
      }
    }
  }

  /**
   * Hides and detaches the old label and revalidates, then makes the new label through the
   * producer on this panel.
   */
  private fun EditorNotificationPanel.replaceLink(ref: HyperlinkReference, newLinkProducer: (EditorNotificationPanel) -> HyperlinkLabel) {
    ref.link?.isVisible = false
    ref.link?.parent?.remove(ref.link)
    ref.link?.revalidate()
    ref.link = newLinkProducer(this)
    ref.link?.revalidate()
  }

  /**
   * A label with a no-op action, disabled, used for the loading and no-fixes states.
   */
  private fun EditorNotificationPanel.createEmptyActionLabel(text: @Nls String): HyperlinkLabel = createActionLabel(text, {}, false).apply {
    isEnabled = false
  }

  private class HyperlinkReference(var link: HyperlinkLabel?)

  companion object {
    /**
     * Key under which GotItTooltip records its show count.
     */
    const val GOT_IT_ID = "cidr.project.notification.panel"
  }
}
