// Stand-in of the host's C/C++ language layer: the bridge that turns code style into clang-format text for the
// clangd-based formatter and keeps the clang-format switch in step (EP cidr.lang.clangDaemonFormatProvider).
package com.jetbrains.cidr.lang.daemon.clang.format

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings

abstract class ClangDaemonFormatProvider {
  abstract fun applyCollectedSettings(settings: TransientCodeStyleSettings, codeFile: PsiFile, formattingOptionValue: Map<String, Any>): Boolean

  abstract fun convertCodeStyleToClangFormat(project: Project?, style: CodeStyleSettings): String

  abstract fun syncClangFormatSettings(project: Project, settings: CodeStyleSettings, changeFromWidget: Boolean)
}
