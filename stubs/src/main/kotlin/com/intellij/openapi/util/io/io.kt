// Stand-in of the host platform: path and file name helpers.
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

  @JvmStatic
  fun getNameWithoutExtension(name: String): String = name.substringBeforeLast('.')
}

object FileUtilRt {
  /** Whether the file [name] has [extension] (case-insensitive). */
  @JvmStatic
  fun extensionEquals(name: String, extension: String): Boolean = name.endsWith(".$extension", ignoreCase = true)
}

fun String.toNioPathOrNull(): Path? = try { Path.of(this) } catch (_: InvalidPathException) { null }
