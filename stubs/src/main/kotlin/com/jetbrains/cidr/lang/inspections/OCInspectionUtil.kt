// Stand-in of the host's C/C++ language layer: whether inspections of a group are on. The inspection profile holds
// every tool that `inspectionToolProvider`s list, each on unless the options file names it in `inspections.disabled`.
package com.jetbrains.cidr.lang.inspections

import com.intellij.codeInspection.InspectionToolProvider
import com.intellij.idea.PluginHost
import com.intellij.psi.PsiFile

object OCInspectionUtil {
  /** Whether any (or, with [all], every) registered inspection of class [group] is on for [file]. */
  @JvmStatic
  fun isInspectionGroupEnabled(file: PsiFile, group: Class<*>, all: Boolean): Boolean {
    val host = PluginHost.current
    val disabled = host.options.list("inspections.disabled").toSet()
    val tools = host.extensions("com.intellij.inspectionToolProvider", InspectionToolProvider::class.java)
      .flatMap { it.getInspectionClasses().toList() }.filter(group::isAssignableFrom)
      .map { it.getDeclaredConstructor().newInstance().shortName !in disabled }
    return if (all) tools.isNotEmpty() && tools.all { it } else tools.any { it }
  }
}
