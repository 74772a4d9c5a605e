// Stand-in of the host platform: path helpers.
package com.intellij.util

import java.io.File

object PathUtil {
  @JvmStatic
  fun toSystemDependentName(path: String?): String = path.orEmpty().replace('/', File.separatorChar)
}
