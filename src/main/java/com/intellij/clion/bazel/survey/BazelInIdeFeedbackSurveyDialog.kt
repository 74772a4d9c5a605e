/*
 * Builds the survey dialog's questions and report metadata on top of
 * CommonBlockBasedFeedbackDialogWithEmail. Three lists of Item pairs each hold a localized label
 * and a stable id. myBlocks maps each list into a checkbox group with group-prefixed item ids,
 * next to a rating block and a free-text block. The dialog also renames its cancel button and
 * decides ticket auto-closing from the email block.
 */
package com.intellij.clion.bazel.survey

import com.intellij.clion.bazel.CLionBazelBundle
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.dialog.CommonBlockBasedFeedbackDialogWithEmail
import com.intellij.platform.feedback.dialog.uiBlocks.CheckBoxGroupBlock
import com.intellij.platform.feedback.dialog.uiBlocks.CheckBoxItemData
import com.intellij.platform.feedback.dialog.uiBlocks.FeedbackBlock
import com.intellij.platform.feedback.dialog.uiBlocks.RatingBlock
import com.intellij.platform.feedback.dialog.uiBlocks.TextAreaBlock
import com.intellij.platform.feedback.dialog.uiBlocks.TopLabelBlock
import javax.swing.Action

class BazelInIdeFeedbackSurveyDialog(project: Project?, forTest: Boolean)
  : CommonBlockBasedFeedbackDialogWithEmail(project, forTest) {

  /**
   * Each id is joined to a group prefix in myBlocks, so changing an id changes the key reported
   * for that checkbox, while the text only affects what is displayed.
   */
  private val softwareTypes = listOf(
    Item(CLionBazelBundle.message("checkbox.system.software"), "system_software"),
    Item(CLionBazelBundle.message("checkbox.libraries.frameworks"), "libraries_frameworks"),
    Item(CLionBazelBundle.message("checkbox.games"), "games"),
    Item(CLionBazelBundle.message("checkbox.utilities.small.apps.for.small.tasks"), "utilities"),
    Item(CLionBazelBundle.message("checkbox.programming.tools"), "programming_tools"),
    Item(CLionBazelBundle.message("checkbox.hardware"), "hardware"),
    Item(CLionBazelBundle.message("checkbox.it.infrastructure"), "it_infra"),
    Item(CLionBazelBundle.message("checkbox.database.data.storage"), "database"),
    Item(CLionBazelBundle.message("checkbox.business.intelligence.data.science.machine.learning"), "bi_ds_ml"),
  )
  private val usageTypes = listOf(
    Item(CLionBazelBundle.message("checkbox.i.have.third.party.libraries.that.use.it"), "3rdpaty_libs"),
    Item(CLionBazelBundle.message("checkbox.i.m.just.experimenting.with.it"), "experiments"),
    Item(CLionBazelBundle.message("checkbox.i.ve.been.using.it.from.beginning.my.project"), "always_use"),
  )

  private val configTypes = listOf(
    Item(CLionBazelBundle.message("checkbox.dev.containers"), "dev_containers"),
    Item(CLionBazelBundle.message("checkbox.bazel.remote.execution"), "bazel_rbe"),
    Item(CLionBazelBundle.message("checkbox.local.build"), "local_build"),
    Item(CLionBazelBundle.message("checkbox.my.source.code.located.on.remote.host"), "source_on_remote"),
  )

  override val zendeskTicketTitle: String = "CLion with Bazel in-IDE feedback"
  /**
   * The feedback type reuses the ticket title, so renaming the title changes both.
   */
  override val zendeskFeedbackType: String = zendeskTicketTitle

  override val myFeedbackReportId: String = "clwb_users_feedback"

  override val myTitle: String = "Bazel Feedback"

  /**
   * Blocks are added in question order. Each checkbox group gets an extra Other text field and
   * demands an answer, while the rating is explicitly optional.
   */
  override val myBlocks: List<FeedbackBlock> = buildList {
    add(TopLabelBlock(CLionBazelBundle.message("label.questions")))
    add(
      CheckBoxGroupBlock(
        CLionBazelBundle.message("label.what.types.software.do.you.develop"),
        softwareTypes.map { CheckBoxItemData(it.text, "checkbox_types_" + it.id) },
        "checkbox_group_software_types"
      ).addOtherTextField().requireAnswer()
    )

    add(
      RatingBlock(
        CLionBazelBundle.message("label.please.rate.your.overall.experience.with.plugin"),
        "rating"
      ).doNotRequireAnswer()
    )

    add(
      CheckBoxGroupBlock(
        CLionBazelBundle.message("label.how.do.you.use.bazel.in.your.project"),
        usageTypes.map { CheckBoxItemData(it.text, "checkbox_usage_" + it.id) },
        "checkbox_group_usage"
      ).addOtherTextField().requireAnswer()
    )

    add(
      CheckBoxGroupBlock(
        CLionBazelBundle.message("label.which.types.configurations.do.you.use.with.bazel"),
        configTypes.map { CheckBoxItemData(it.text, "checkbox_config_" + it.id) },
        "checkbox_group_configurations",
      ).addOtherTextField().requireAnswer()
    )
    add(
      TextAreaBlock(
        CLionBazelBundle.message("label.what.could.we.improve.in.clion.bazel.support"),
        "textarea_improve"
      )
    )
  }


  /**
   * With no email given, the ticket is marked for auto-close; any nonblank address keeps it open.
   */
  override fun shouldAutoCloseZendeskTicket(): Boolean {
    return emailBlockWithAgreement.getEmailAddressIfSpecified().isBlank()
  }

  /**
   * The cancel action keeps the base behavior and only has its visible name replaced by the
   * localized decline text.
   */
  override fun getCancelAction(): Action {
    return super.getCancelAction().apply { putValue(Action.NAME, CLionBazelBundle.message("no.thanks")) }
  }

  /**
   * This init block runs after the property initializers above, so myBlocks and the overridden
   * fields exist before DialogWrapper's init() creates the UI.
   */
  init {
    init()
  }
}

/**
 * Pairs a display label with the id fragment used to build checkbox keys.
 */
private data class Item(val text: String, val id: String)
