// Stand-in of the host platform: path helpers.
package com.intellij.openapi.util.io

import java.nio.file.InvalidPathException
import java.nio.file.Path

object FileUtil {
  @JvmStatic
  fun pathsEqual(a: String?, b: String?): Boolean = a == b || a != null && b != null && Path.of(a).normalize() == Path.of(b).normalize()

  /** Whether [ancestor] is [file] (unless [strict]) or one of its parents. */
  @JvmStatic
  fun isAncestor(ancestor: String, file: String, strict: Boolean): Boolean {
    val a = Path.of(ancestor).normalize()
    val f = Path.of(file).normalize()
    return f.startsWith(a) && !(strict && a == f)
  }
}

fun String.toNioPathOrNull(): Path? = try { Path.of(this) } catch (_: InvalidPathException) { null }
