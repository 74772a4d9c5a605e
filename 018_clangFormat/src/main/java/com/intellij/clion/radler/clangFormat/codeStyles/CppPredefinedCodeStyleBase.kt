package com.intellij.clion.radler.clangFormat.codeStyles

import com.intellij.clion.radler.core.settings.RadCodeStyleSettings
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.PredefinedCodeStyle
import com.jetbrains.clangFormat.ClangFormatUtils
import com.jetbrains.rd.ide.model.BooleanValue
import com.jetbrains.rider.cpp.configurations.CppCodeStyleSettingsPageIs
import com.jetbrains.rider.cpp.fileType.CppLanguage
import com.jetbrains.rider.model.CppNamingPageContent
import com.jetbrains.rider.settings.SettingsViewModelHost
import com.jetbrains.rider.settings.key

internal open class CppPredefinedCodeStyleBase(
  name: String,
  val id: String,
  val namingSchemaIdOnBackend: String
): PredefinedCodeStyle(name, CppLanguage) {
  override fun apply(settings: CodeStyleSettings) {
    // The project is taken from the visible frame; with no frame or no project, only the base
    // style is applied.
    val frame = WindowManager.getInstance().findVisibleFrame()
    if (frame != null) {
      val context = DataManager.getInstance().getDataContext(frame)
      val project = CommonDataKeys.PROJECT.getData(context)
      if (project != null) {
        // The keys are only set when exporting the predefined style to a clang-format file
        // succeeds.
        if (ClangFormatUtils.exportPredefinedSettingsToClangFormatFileAndUpdateSettingsFromIt(project, id)) {
          ClangFormatUtils.fireClangFormatChanged(project)

          val reSharperKey = "CodeStyle/CodeFormatting/CppClangFormat/EnableClangFormatSupport"
          val reSharperKey1 = "CodeStyle/EditorConfig/EnableClangFormatSupport"

          // each entry computes the value to store for its settings key
          val options = listOf(
            key(reSharperKey) to { _: Project -> BooleanValue(true) },
            key(reSharperKey1) to { _: Project -> BooleanValue(true) }
          )

          val customSettings1 = settings.getCustomSettings(RadCodeStyleSettings::class.java)

          // The naming page is only switched when a settings view is currently open.
          SettingsViewModelHost.getCurrentInstance()?.let { host ->
            host.requestPage(CppCodeStyleSettingsPageIs.CppNaming.id) {
              (it as? CppNamingPageContent)?.namingSchemaId?.fire(namingSchemaIdOnBackend)
            }
          }

          // Turns on both clang-format support and import in the custom settings for this style.
          for ((code, value) in options) {
            customSettings1.data[code] = value(project)
          }
        }
      }
    }

    // Runs whether or not the clang-format export happened.
    super.apply(settings)
  }
}
