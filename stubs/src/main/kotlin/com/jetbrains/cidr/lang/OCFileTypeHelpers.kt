// Stand-in of the host platform: C/C++ file kinds, by extension.
package com.jetbrains.cidr.lang

object OCFileTypeHelpers {
  private val SOURCES = setOf("c", "cc", "cp", "cpp", "cxx", "c++")
  private val HEADERS = setOf("h", "hh", "hpp", "hxx", "h++", "inl", "tcc")

  @JvmStatic
  fun isSourceFile(fileName: String): Boolean = fileName.substringAfterLast('.', "").lowercase() in SOURCES

  @JvmStatic
  fun isHeaderFile(fileName: String): Boolean = fileName.substringAfterLast('.', "").lowercase() in HEADERS

  /** The kind a file's extension tells; null where it doesn't (headers). */
  @JvmStatic
  fun getLanguageKind(fileName: String): OCLanguageKind? = when (fileName.substringAfterLast('.', "").lowercase()) {
    "c" -> CLanguageKind.C
    in SOURCES -> CLanguageKind.CPP
    "m" -> CLanguageKind.OBJ_C
    "mm" -> CLanguageKind.OBJ_CPP
    else -> null
  }
}
