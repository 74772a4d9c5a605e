// Stand-in of the host platform: file name helpers.
package com.intellij.openapi.util.io

object FileUtil {
  @JvmStatic
  fun getNameWithoutExtension(name: String): String = name.substringBeforeLast('.')
}

object FileUtilRt {
  /** Whether the file [name] has [extension] (case-insensitive). */
  @JvmStatic
  fun extensionEquals(name: String, extension: String): Boolean = name.endsWith(".$extension", ignoreCase = true)
}
