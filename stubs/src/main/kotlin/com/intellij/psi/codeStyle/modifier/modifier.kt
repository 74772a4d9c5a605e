// Stand-in of the host platform: per-file code style settings, which a modifier (EP com.intellij.codeStyleSettingsModifier)
// may take from elsewhere than the project's settings.
package com.intellij.psi.codeStyle.modifier

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings

class TransientCodeStyleSettings(file: PsiFile, base: CodeStyleSettings) : CodeStyleSettings(base) {
  var modifier: CodeStyleSettingsModifier? = null
    internal set
}

interface CodeStyleSettingsModifier {
  val name: String

  fun modifySettings(settings: TransientCodeStyleSettings, file: PsiFile): Boolean

  /** What turns this modifier off in [project]'s settings, if it can be. */
  fun getDisablingFunction(project: Project): ((CodeStyleSettings) -> Unit)?
}
