// Stand-in of the host platform: languages, known by id.
package com.intellij.lang

open class Language(val id: String) {
  override fun toString(): String = id
}
