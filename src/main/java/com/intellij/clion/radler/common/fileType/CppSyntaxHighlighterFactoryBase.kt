package com.intellij.clion.radler.common.fileType

import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.OCSyntaxHighlighter

/**
 * Highlights a C/C++ file by the language kind and standard that the subclass finds for it; with no project or file
 * there is nothing to decide from.
 */
abstract class CppSyntaxHighlighterFactoryBase : SyntaxHighlighterFactory() {
  abstract fun getLanguageStandard(project: Project, virtualFile: VirtualFile): Pair<OCLanguageKind, OCLanguageStandard?>

  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter? {
    if (project == null || virtualFile == null) return null
    val (kind, standard) = getLanguageStandard(project, virtualFile)
    return OCSyntaxHighlighter(kind, standard)
  }
}
