package com.intellij.clion.radler.frontend.split.fileType

import com.intellij.clion.radler.common.fileType.CppSyntaxHighlighterFactoryBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLanguageStandard
import kotlin.Pair

// Language kind comes from the file name alone, falling back to C++; no language standard is set
internal class CppFrontendSyntaxHighlighterFactory : CppSyntaxHighlighterFactoryBase() {
  /**
   * The project is unused; only the file name decides the kind.
   */
  override fun getLanguageStandard(project: Project, virtualFile: VirtualFile): Pair<OCLanguageKind, OCLanguageStandard?> {
    // A name with no recognized extension is treated as C++, e.g. a header without a suffix.
    val languageKind = OCFileTypeHelpers.getLanguageKind(virtualFile.name) ?: CLanguageKind.CPP
    // The standard is null, so no specific language version is assumed.
    return languageKind to null
  }
}
