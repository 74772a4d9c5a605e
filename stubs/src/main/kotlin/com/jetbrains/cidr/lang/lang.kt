// Stand-in of the host platform: C/C++ languages and language standards.
package com.jetbrains.cidr.lang

interface OCLanguageKind

enum class CLanguageKind : OCLanguageKind { C, CPP }

/** A language standard by its compiler id (`c17`, `gnu11`, `c++20`, `gnu++2b`, ...). */
class OCLanguageStandard private constructor(val id: String) {
  override fun toString(): String = id

  companion object {
    private val ID = Regex("(c|gnu)(\\+\\+)?[0-9][0-9a-z]")

    @JvmStatic
    fun findLanguageStandardById(id: String): OCLanguageStandard? = id.takeIf(ID::matches)?.let(::OCLanguageStandard)
  }
}
