// Stand-in of the host platform: which files are C/C++ files (sources and headers, by extension).
package com.jetbrains.cidr.lang

import com.intellij.openapi.vfs.VirtualFile

class LanguageUtils private constructor() {
  fun isSupportedFile(file: VirtualFile): Boolean = OCFileTypeHelpers.isSourceFile(file.name) || OCFileTypeHelpers.isHeaderFile(file.name)

  companion object {
    @JvmStatic
    fun getInstance(): LanguageUtils = LanguageUtils()
  }
}
