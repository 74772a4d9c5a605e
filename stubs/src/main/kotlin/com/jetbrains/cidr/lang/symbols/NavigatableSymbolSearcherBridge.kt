// Stand-in of the host platform: finds C/C++ symbols by signature; without the language engine there are none.
package com.jetbrains.cidr.lang.symbols

import com.intellij.openapi.project.Project
import com.intellij.psi.NavigatablePsiElement

object NavigatableSymbolSearcherBridge {
  @JvmStatic
  fun getNavigatableSymbols(qualifiedSignature: String, project: Project): Array<NavigatablePsiElement> = emptyArray()
}
