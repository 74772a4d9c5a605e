// Stand-in of the host platform: the code style of a project, and of a file (the first modifier that takes it).
package com.intellij.application.options

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.psi.codeStyle.modifier.CodeStyleSettingsModifier
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings

object CodeStyle {
  @JvmStatic
  fun getSettings(project: Project): CodeStyleSettings = CodeStyleSettingsManager.getInstance(project).currentSettings

  @JvmStatic
  fun getSettings(file: PsiFile): CodeStyleSettings {
    val base = getSettings(file.project)
    for (modifier in PluginHost.current.extensions("com.intellij.codeStyleSettingsModifier", CodeStyleSettingsModifier::class.java)) {
      val settings = TransientCodeStyleSettings(file, base)
      if (modifier.modifySettings(settings, file)) return settings.also { it.modifier = modifier }
    }
    return base
  }
}
