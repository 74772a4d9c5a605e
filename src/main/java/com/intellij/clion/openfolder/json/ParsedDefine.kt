/*
 * Result of parseDefine: a non-blank key and a value that is null when absent or empty.
 */
package com.intellij.clion.openfolder.json

data class ParsedDefine(
  val key: String,
  val value: String?,
)
