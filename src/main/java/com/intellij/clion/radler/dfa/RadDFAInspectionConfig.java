/*
 * Supplies data-flow inspection settings: header-function mode and statement limit come from
 * global registry keys, and a per-file check reports whether the RadDFAInspection group is
 * enabled.
 */
package com.intellij.clion.radler.dfa;

import com.intellij.clion.radler.core.inspections.RadDFAInspection;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.inspections.OCInspectionUtil;
import com.jetbrains.cidr.lang.inspections.dfa.OCDFAInspectionConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RadDFAInspectionConfig extends OCDFAInspectionConfig {

  @Override
  public boolean isInspectHeaderFunctionsMode(@Nullable PsiFile file) {
    // The file argument is ignored, so every file gets the same setting.
    return Registry.is("clion.dfa.inspectHeaderFunctionsMode");
  }

  @Override
  public int getStatementsCntLimit(@Nullable PsiFile file) {
    // Read from the registry on each call, so changes apply without restart.
    return Registry.get("clion.dfa.statementsCntLimit").asInteger();
  }

  public boolean isClangdDFAEnabled(@NotNull PsiFile file) {
    // Unlike the two settings above, this result depends on the given file.
    return OCInspectionUtil.isInspectionGroupEnabled(file, RadDFAInspection.class, false);
  }
}
