// Stand-in of the host's C/C++ language layer: language kinds, and the highlighter of a kind and standard.
package com.jetbrains.cidr.lang

import com.intellij.openapi.fileTypes.SyntaxHighlighter

interface OCLanguageKind

enum class CLanguageKind : OCLanguageKind { C, CPP, OBJ_C, OBJ_CPP }

interface OCLanguageStandard

data class OCSyntaxHighlighter(val kind: OCLanguageKind, val standard: OCLanguageStandard?) : SyntaxHighlighter
