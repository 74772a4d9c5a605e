/*
 * A project-level service that limits the base typing-assist options to CppFile instances. Its two
 * extra hooks have empty bodies, so calling them does nothing.
 */
package com.intellij.clion.radler.frontend.split.editorActions

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.resharper.cpp.assist.utils.CppTypingAssistOptionsProviderBase
import com.jetbrains.rider.cpp.fileType.psi.CppFile

@Service(Service.Level.PROJECT)
internal class CppFrontendTypingAssistOptionsProvider(project: Project) : CppTypingAssistOptionsProviderBase(project) {
  /**
   * Both checks must pass, and the base class rule is checked before the CppFile type test.
   */
  override fun isApplicable(file: PsiFile) = super.isApplicable(file) && file is CppFile

  fun onSeenUnsupportedCase(reason: String) {
  }

  fun skipReSharperBackendLogicForAction(editor: Editor) {
  }
}
