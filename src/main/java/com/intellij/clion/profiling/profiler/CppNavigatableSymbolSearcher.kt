/*
 * Hooks the profiler's symbol navigation into CLion by passing the lookup to the C/C++ language
 * bridge.
 */
package com.intellij.clion.profiling.profiler

import com.intellij.openapi.project.Project
import com.intellij.profiler.clion.NavigatableSymbolSearcher
import com.intellij.psi.NavigatablePsiElement
import com.jetbrains.cidr.lang.symbols.NavigatableSymbolSearcherBridge

class CppNavigatableSymbolSearcher : NavigatableSymbolSearcher() {
  /**
   * The profiler's qualified signature string goes to the bridge unchanged, and the bridge's array
   * is returned as is.
   */
  override fun doFindNavigatableSymbols(qualifiedSignature: String, project: Project): Array<NavigatablePsiElement> {
    return NavigatableSymbolSearcherBridge.getNavigatableSymbols(qualifiedSignature, project)
  }

}
