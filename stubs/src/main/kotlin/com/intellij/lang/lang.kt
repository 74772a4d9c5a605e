// Stand-in of the host platform: syntax tree nodes, and the parser that a file type may have.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

class ASTNode(val elementType: IElementType, val text: String, val childNodes: List<ASTNode> = emptyList())

fun interface FileParser {
  fun parse(text: String): ASTNode
}
