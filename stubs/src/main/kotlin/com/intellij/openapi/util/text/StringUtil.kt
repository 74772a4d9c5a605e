// Stand-in of the host platform: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()

  /** [s] itself, or its head and tail joined by an ellipsis, [maxLength] characters in all. */
  @JvmStatic
  fun shortenPathWithEllipsis(s: String, maxLength: Int): String =
    if (s.length <= maxLength) s else s.take((maxLength - 3) / 2) + "..." + s.takeLast(maxLength - 3 - (maxLength - 3) / 2)

  @JvmStatic
  fun endsWithIgnoreCase(text: String, suffix: String): Boolean = text.endsWith(suffix, ignoreCase = true)

  @JvmStatic
  fun containsWhitespaces(s: String?): Boolean = s.orEmpty().any(Char::isWhitespace)

  @JvmStatic
  fun nullize(s: String?): String? = Strings.nullize(s)

  @JvmStatic
  fun trim(s: String?): String? = s?.trim()
}

object Strings {
  /** Null for null, empty, or [default]. */
  @JvmStatic
  @JvmOverloads
  fun nullize(s: String?, default: String? = null): String? = s?.takeIf { it.isNotEmpty() && it != default }
}
