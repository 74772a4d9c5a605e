/*
 * Base for predefined C++ styles that, when applied, go through a .clang-format file before the
 * platform applies its own preset. apply finds the project from the visible frame and asks
 * ClangFormatUtils to export the style named by id and reload settings from that file. Only if the
 * export succeeds does it signal the change, select namingSchemaIdOnBackend on the C++ naming page
 * and switch the ClangFormat flags. Each subclass only passes a display name, the export id and
 * the naming schema id.
 */
package com.intellij.clion.radler.clangFormat.codeStyles

import com.intellij.clion.radler.clangFormat.keyEnableClangFormatImport
import com.intellij.clion.radler.clangFormat.keyEnableClangFormatSupport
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
import com.jetbrains.rider.model.OptionsPageContentBase
import com.jetbrains.rider.settings.SettingsViewModelHost

/**
 * id is the key handed to the .clang-format export; namingSchemaIdOnBackend is the value the
 * naming page is told to select.
 */
open class CppPredefinedCodeStyleBase(
  name: String,
  val id: String,
  val namingSchemaIdOnBackend: String
) : PredefinedCodeStyle(name, CppLanguage) {

  override fun apply(settings: CodeStyleSettings) {
    // With no visible frame, or no project in its data context, only the base apply runs.
    WindowManager.getInstance().findVisibleFrame()?.let {
      val dataContext = DataManager.getInstance().getDataContext(it)
      val project = CommonDataKeys.PROJECT.getData(dataContext)

      // Export the predefined style to .clang-format first and update the settings from it
      if (project != null && ClangFormatUtils.exportPredefinedSettingsToClangFormatFileAndUpdateSettingsFromIt(project, id)) {
        ClangFormatUtils.fireClangFormatChanged(project)

        // Turn ClangFormat support on and the EditorConfig one off
        val requiredUpdates = listOf(
            keyEnableClangFormatSupport to
                { _: Project -> BooleanValue(true) },
            keyEnableClangFormatImport to
                { _: Project -> BooleanValue(false) }
        )

        // The flag values are written into the RadCodeStyleSettings part of the settings object
        // being applied.
        val riderCodeStyleSettings = settings.getCustomSettings(RadCodeStyleSettings::class.java)

        // The naming schema is pushed only while a settings view model host exists; otherwise this
        // step is skipped.
        SettingsViewModelHost.currentInstance?.let {
          it.requestPage(CppCodeStyleSettingsPageIs.CppNaming.id) { content: OptionsPageContentBase ->
            if (content is CppNamingPageContent) {
              content.namingSchemaId.fire(namingSchemaIdOnBackend)
            }
          }
        }

        for ((key, valueProducer) in requiredUpdates) {
          riderCodeStyleSettings.data[key] = valueProducer(project)
        }
      }
    }

    // Runs on every path, so the base preset is applied even when there is no project or the
    // export fails.
    super.apply(settings)
  }
}
