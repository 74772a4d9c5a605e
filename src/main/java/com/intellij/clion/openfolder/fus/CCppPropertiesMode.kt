/*
 * Lists the mode names that usage statistics accept for how c_cpp_properties was applied.
 */
package com.intellij.clion.openfolder.fus

enum class CCppPropertiesMode(val eventLogValue: String) {
  MERGE("merge"),
  STANDALONE("standalone"),
  SKIPPED("skipped")
}
