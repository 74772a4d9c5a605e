// Stand-in of the host's C/C++ language layer: language kinds, language standards, and the highlighter of a kind and
// standard.
package com.jetbrains.cidr.lang

import com.intellij.openapi.fileTypes.SyntaxHighlighter

interface OCLanguageKind

enum class CLanguageKind : OCLanguageKind { C, CPP, OBJ_C, OBJ_CPP }

/** A language standard by its compiler id (`c17`, `gnu11`, `c++20`, `gnu++2b`, ...). */
class OCLanguageStandard private constructor(val id: String) {
  companion object {
    private val ID = Regex("(c|gnu)(\\+\\+)?[0-9][0-9a-z]")

    @JvmStatic
    fun findLanguageStandardById(id: String): OCLanguageStandard? = id.takeIf(ID::matches)?.let(::OCLanguageStandard)
  }
}

data class OCSyntaxHighlighter(val kind: OCLanguageKind, val standard: OCLanguageStandard?) : SyntaxHighlighter
