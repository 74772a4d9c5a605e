// Stand-in of the host platform: walking syntax trees.
package com.intellij.lang.tree.util

import com.intellij.lang.ASTNode

fun ASTNode.children(): Sequence<ASTNode> = childNodes.asSequence()
