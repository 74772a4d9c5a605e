// Stand-in of the host platform: operating systems.
package com.intellij.util.system

enum class OS {
  Windows, macOS, Linux, Other;

  companion object {
    /** The system this runs on. */
    @JvmField
    val CURRENT: OS = System.getProperty("os.name").lowercase().let {
      when {
        it.startsWith("windows") -> Windows
        it.startsWith("mac") -> macOS
        it.startsWith("linux") -> Linux
        else -> Other
      }
    }
  }
}
