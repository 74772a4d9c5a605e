// Stand-in of the host platform: the kind of a syntax tree node.
package com.intellij.psi.tree

open class IElementType(private val debugName: String) {
  override fun toString(): String = debugName
}
