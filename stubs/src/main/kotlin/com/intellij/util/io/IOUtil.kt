// Stand-in of the host platform: string checks for storage.
package com.intellij.util.io

object IOUtil {
  @JvmStatic
  fun isAscii(string: String): Boolean = string.all { it.code < 128 }
}
