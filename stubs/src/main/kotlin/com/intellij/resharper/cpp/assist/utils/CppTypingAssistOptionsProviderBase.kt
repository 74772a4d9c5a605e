// Stand-in of the engine's typing assistance: which files the project's typing-assist options apply to.
package com.intellij.resharper.cpp.assist.utils

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class CppTypingAssistOptionsProviderBase(val project: Project) {
  open fun isApplicable(file: PsiFile): Boolean = file.project == project
}
