// Stand-in of the host platform: the CMake support's texts.
package com.jetbrains.cidr.cpp

object CMakeBundle {
  private val texts = mapOf("cmake.progress.cleaning.output.directories" to "Cleaning output directories")

  @JvmStatic
  fun message(key: String): String = texts[key] ?: key
}
