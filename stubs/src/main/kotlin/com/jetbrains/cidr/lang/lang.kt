// Stand-in of the host's C/C++ language layer: language kinds by file name, and the highlighter of a kind and standard.
package com.jetbrains.cidr.lang

import com.intellij.openapi.fileTypes.SyntaxHighlighter

interface OCLanguageKind

enum class CLanguageKind : OCLanguageKind { C, CPP, OBJ_C, OBJ_CPP }

interface OCLanguageStandard

object OCFileTypeHelpers {
  /** The kind a file's extension tells; null where it doesn't (headers). */
  @JvmStatic
  fun getLanguageKind(fileName: String): OCLanguageKind? = when (fileName.substringAfterLast('.', "").lowercase()) {
    "c" -> CLanguageKind.C
    "cc", "cpp", "cxx", "c++", "cu", "ipp", "tcc" -> CLanguageKind.CPP
    "m" -> CLanguageKind.OBJ_C
    "mm" -> CLanguageKind.OBJ_CPP
    else -> null
  }
}

data class OCSyntaxHighlighter(val kind: OCLanguageKind, val standard: OCLanguageStandard?) : SyntaxHighlighter
