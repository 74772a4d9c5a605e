// Stand-in of the host's C/C++ language layer: how data-flow analysis runs (EP cidr.lang.dfaInspectionConfig).
package com.jetbrains.cidr.lang.inspections.dfa

import com.intellij.psi.PsiFile

abstract class OCDFAInspectionConfig {
  abstract fun isInspectHeaderFunctionsMode(file: PsiFile?): Boolean

  abstract fun getStatementsCntLimit(file: PsiFile?): Int

  abstract fun isClangdDFAEnabled(file: PsiFile): Boolean
}
