// Stand-in of the host platform: C/C++ file kinds, by extension.
package com.jetbrains.cidr.lang

object OCFileTypeHelpers {
  private val SOURCES = setOf("c", "cc", "cp", "cpp", "cxx", "c++")
  private val HEADERS = setOf("h", "hh", "hpp", "hxx", "h++", "inl", "tcc")

  @JvmStatic
  fun isSourceFile(fileName: String): Boolean = fileName.substringAfterLast('.', "").lowercase() in SOURCES

  @JvmStatic
  fun isHeaderFile(fileName: String): Boolean = fileName.substringAfterLast('.', "").lowercase() in HEADERS
}
