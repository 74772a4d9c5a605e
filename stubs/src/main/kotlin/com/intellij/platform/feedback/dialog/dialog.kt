// Stand-in of the host platform: feedback dialogs built from blocks. On OK the answers are submitted as JSON; the
// stand-in has no network, so it prints what it would send.
package com.intellij.platform.feedback.dialog

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.feedback.dialog.uiBlocks.EmailBlock
import com.intellij.platform.feedback.dialog.uiBlocks.FeedbackBlock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

interface SystemDataJsonSerializable {
  fun serializeToJson(): JsonObject
}

/** The facts about this machine sent with every answer. */
class CommonFeedbackSystemData : SystemDataJsonSerializable {
  override fun serializeToJson(): JsonObject = buildJsonObject {
    put("os", "${System.getProperty("os.name")} ${System.getProperty("os.version")}")
    put("java", System.getProperty("java.version"))
  }
}

abstract class BlockBasedFeedbackDialog<T : SystemDataJsonSerializable>(project: Project?, forTest: Boolean) :
  DialogWrapper(project, false) {
  protected abstract val myFeedbackReportId: String
  protected abstract val myTitle: String
  protected abstract val myBlocks: List<FeedbackBlock>
  protected abstract val mySystemInfoData: T

  /** The blocks the form shows. */
  protected open val allBlocks: List<FeedbackBlock> get() = myBlocks

  override fun createCenterPanel(): JComponent {
    title = myTitle
    return JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      allBlocks.forEach { add(it.component) }
    }
  }

  /** OK is refused while a required answer is missing. */
  override fun doValidate(): ValidationInfo? =
    allBlocks.firstNotNullOfOrNull { it.missingAnswer() }?.let { ValidationInfo("an answer is required: $it") }

  override fun doOKAction() {
    val answers = buildJsonObject { allBlocks.forEach { it.collectAnswers(this) } }
    PluginHost.show("feedback", "$myFeedbackReportId ${JsonObject(mapOf("answers" to answers, "system" to mySystemInfoData.serializeToJson()))}")
    super.doOKAction()
  }
}

/** A feedback dialog whose answers also open a support ticket, with an optional email for a reply. */
abstract class CommonBlockBasedFeedbackDialogWithEmail(project: Project?, forTest: Boolean) :
  BlockBasedFeedbackDialog<CommonFeedbackSystemData>(project, forTest) {
  protected abstract val zendeskTicketTitle: String
  protected abstract val zendeskFeedbackType: String
  override val mySystemInfoData: CommonFeedbackSystemData = CommonFeedbackSystemData()
  protected val emailBlockWithAgreement: EmailBlock = EmailBlock()

  override val allBlocks: List<FeedbackBlock> get() = myBlocks + emailBlockWithAgreement

  protected open fun shouldAutoCloseZendeskTicket(): Boolean = false

  override fun doOKAction() {
    super.doOKAction()
    val email = emailBlockWithAgreement.getEmailAddressIfSpecified().ifBlank { "none" }
    PluginHost.show("feedback", "ticket \"$zendeskTicketTitle\" ($zendeskFeedbackType), email $email, auto-closed: ${shouldAutoCloseZendeskTicket()}")
  }
}
