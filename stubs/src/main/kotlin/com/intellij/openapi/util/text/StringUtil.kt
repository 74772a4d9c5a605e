// Stand-in of the host platform: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()
}
