/*
 * Splits a raw define at its first equals sign into a trimmed key and an optional trimmed value.
 */
package com.intellij.clion.openfolder.json

/**
 * Example: "A = B=C" gives key A and value "B=C"; "A=" gives null value; "=1" or a line break
 * gives null.
 */
private val DEFINE_REGEX: Regex = Regex("(?<key>[^=\n\r]+)(=(?<value>[^\n\r]*))?")

fun parseDefine(raw: String): ParsedDefine? {
  val match = DEFINE_REGEX.matchEntire(raw) ?: return null

  val key = match.groups["key"]?.value?.trim() ?: return null
  if (key.isBlank()) return null

  val value = match.groups["value"]?.value?.trim()

  return ParsedDefine(key, value?.takeIf { it.isNotEmpty() })
}
