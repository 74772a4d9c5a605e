// Stand-in of the host platform: path checks that hold for Unix and Windows paths alike.
package com.intellij.openapi.util.io

object OSAgnosticPathUtil {
  /** A Unix root path, a Windows drive path (`C:\` or `C:/`) or a UNC path (`\\server`). */
  @JvmStatic
  fun isAbsolute(path: String): Boolean =
    path.startsWith("/") || path.startsWith("\\\\") || path.length >= 3 && path[0].isLetter() && path[1] == ':' && (path[2] == '/' || path[2] == '\\')
}
