/*
 * Builds an undecorated, rounded popup dialog with a promo image, a bold title, a wrapped topic
 * text with a link, and a choice between switching and not switching. Construction runs init(),
 * which calls createCenterPanel to lay out the content, and then strips the window frame and adds
 * a popup border. The switch button closes with the OK exit code and the link with the cancel exit
 * code, so callers can read the choice from the dialog's exit code. The promo image's width also
 * sets how many characters fit on a line of the topic text.
 */
package com.intellij.clion.langSwitcher.welcomeDlg

import com.intellij.clion.langSwitcher.CLionLangSwitcherBundle
import com.intellij.ide.BrowserUtil
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.ClientProperty
import com.intellij.ui.JBColor
import com.intellij.ui.PopupBorder
import com.intellij.ui.WindowRoundedCornersManager
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.ui.icons.scaleIconOrLoadCustomVersion
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JRootPane
import javax.swing.border.Border
import javax.swing.event.HyperlinkEvent

/**
 * The final false turns off the standard bottom button bar, so the only buttons are the ones
 * placed in the center panel; IDE modality blocks the whole IDE while the dialog is open.
 */
class CLionNovaSwitchDialog(private val project: Project) : DialogWrapper(project, null, false, IdeModalityType.IDE, false) {

  companion object {
    private const val POPUP_IMAGE_PATH = "artwork/promoNova.png"
  }

  /**
   * Read again on each access; falls back to the plain panel background when the theme has no
   * value for the named key.
   */
  private val backgroundColor: Color get() =
    JBColor.namedColor("NewUiOnboarding.Dialog.background", UIUtil.getPanelBackground())

  init {
    // Must run first: it builds the content through createCenterPanel before the root pane is
    // restyled below.
    init()
    setUndecorated(true)
    getRootPane().setWindowDecorationStyle(JRootPane.NONE)
    getRootPane().border = PopupBorder.Factory.create(true, true)
    WindowRoundedCornersManager.configure(this)
  }

  override fun createCenterPanel(): JComponent {
    // Gaps are top, left, bottom, right, so the horizontal inset is 32 + 32 = 64 unscaled pixels.
    val contentGaps = UnscaledGaps(28, 32, 22, 32)

    val popupImage = IconLoader.getIcon(POPUP_IMAGE_PATH, CLionNovaSwitchDialog::class.java.classLoader)
      .let { scaleIconOrLoadCustomVersion(it, 1.12f) }

    val panel = panel {
      row {
        icon(popupImage).customize(UnscaledGaps.EMPTY)
      }

      panel {
        row {
          label(CLionLangSwitcherBundle.message("switch.dialog.title"))
            .customize(UnscaledGaps.EMPTY)
            .applyToComponent {
              font = JBFont.label().deriveFont(Font.BOLD, JBUIScale.scale(20f))
            }
        }
        row {
          // Wrap the topic text so it fits the width of the image minus the content insets
          val maxWidth = popupImage.iconWidth - JBUI.scale(contentGaps.width)
          val charWidth = window.getFontMetrics(JBFont.label()).charWidth('0')
          val maxLineLength = maxWidth / charWidth
          // Only link activation opens the browser; hover enter and exit events are ignored.
          text(CLionLangSwitcherBundle.message("switch.dialog.topic"), maxLineLength) {
            if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) {
              BrowserUtil.browse(CLionLangSwitcherBundle.message("switch.dialog.topic.url"), project)
            }
          }.customize(UnscaledGaps(top = 8))
        }
        row {
          button(CLionLangSwitcherBundle.message("switch.dialog.switch.to.nova")) {
            close(OK_EXIT_CODE)
          }.focused().applyToComponent {
            putClientProperty("DefaultAction", true)
            putClientProperty("gotItButton", true)
            ClientProperty.put(this, DarculaButtonUI.DEFAULT_STYLE_KEY, true)
            this@CLionNovaSwitchDialog.rootPane.defaultButton = this
          }

          link(CLionLangSwitcherBundle.message("switch.dialog.not.switch")) {
            close(CANCEL_EXIT_CODE)
          }
        }.customize(UnscaledGapsY(top = 12))
        // Applies the content insets to the inner panel only, so the image row above stays flush
        // with the dialog edges.
        customize(contentGaps)
      }
    }

    panel.background = backgroundColor

    return panel
  }

  /**
   * No content pane border, so the popup border from the init block is the only frame around the
   * content.
   */
  override fun createContentPaneBorder(): Border? {
    return null
  }
}
