// Stand-in of the engine's C/C++ language: its language, file type (the host's C and C++ extensions) and PSI file.
package com.jetbrains.rider.cpp.fileType

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

object CppLanguage : Language("C++")

object CppFileType : FileType {
  override val name: String = "C++"
  override val description: String = "C/C++"
  override val defaultExtension: String = "cpp"
  override val icon: Icon? = null
  override val isBinary: Boolean = false

  val extensions: Set<String> = setOf("c", "cc", "cpp", "cxx", "c++", "h", "hh", "hpp", "hxx", "inl", "ipp", "tcc", "cu", "cuh", "m", "mm")
}
