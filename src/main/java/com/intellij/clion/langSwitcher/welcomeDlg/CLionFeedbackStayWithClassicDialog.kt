/*
 * Feedback form for users who keep the Classic engine. It shows a top label, then a checkbox group
 * of reasons with a free-text Other field that must be answered, then an optional text area for
 * improvements. The string passed last to each input block, such as checkbox_reason_performance or
 * textarea_improve, is the id its answer carries in the submitted report.
 */
package com.intellij.clion.langSwitcher.welcomeDlg

import com.intellij.clion.langSwitcher.CLionLangSwitcherBundle
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.dialog.CommonBlockBasedFeedbackDialogWithEmail
import com.intellij.platform.feedback.dialog.uiBlocks.CheckBoxGroupBlock
import com.intellij.platform.feedback.dialog.uiBlocks.CheckBoxItemData
import com.intellij.platform.feedback.dialog.uiBlocks.FeedbackBlock
import com.intellij.platform.feedback.dialog.uiBlocks.TextAreaBlock
import com.intellij.platform.feedback.dialog.uiBlocks.TopLabelBlock

/**
 * Asks why the user stays with the Classic engine. OK submits the answers.
 */
class CLionFeedbackStayWithClassicDialog(project: Project, forTest: Boolean)
  : CommonBlockBasedFeedbackDialogWithEmail(project, forTest) {

  override val zendeskTicketTitle: String = "Staying with the Classic engine feedback"
  /**
   * The ticket type reuses the title string, so editing the title changes both values.
   */
  override val zendeskFeedbackType: String = zendeskTicketTitle

  override val myFeedbackReportId: String = "stay_with_classic_feedback"

  override val myTitle: String = CLionLangSwitcherBundle.message("classic.feedback.dialog.title")

  override val myBlocks: List<FeedbackBlock> = listOf(
    TopLabelBlock(CLionLangSwitcherBundle.message("classic.feedback.label.top")),
    CheckBoxGroupBlock(
      CLionLangSwitcherBundle.message("classic.feedback.label.why.classic"),
      listOf(
        CheckBoxItemData(CLionLangSwitcherBundle.message("classic.feedback.checkbox.missing.features"), "checkbox_reason_missing_features"),
        CheckBoxItemData(CLionLangSwitcherBundle.message("classic.feedback.checkbox.performance"), "checkbox_reason_performance"),
        CheckBoxItemData(CLionLangSwitcherBundle.message("classic.feedback.checkbox.stability"), "checkbox_reason_stability"),
        CheckBoxItemData(CLionLangSwitcherBundle.message("classic.feedback.checkbox.used.to.classic"), "checkbox_reason_used_to_classic"),
      ),
      "checkbox_group_reasons"
    ).addOtherTextField().requireAnswer(),
    TextAreaBlock(CLionLangSwitcherBundle.message("classic.feedback.label.what.to.improve"), "textarea_improve"),
  )

  /**
   * Kotlin runs property initializers and init blocks in declaration order. Because this block
   * comes last, init() builds the dialog with myTitle and myBlocks already set. Moving it above
   * them would leave those values unset.
   */
  init {
    init()
  }
}
