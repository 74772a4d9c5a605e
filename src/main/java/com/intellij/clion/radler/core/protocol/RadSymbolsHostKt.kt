@file:JvmName("RadSymbolsHostKt")

package com.intellij.clion.radler.core.protocol

import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiCacheKey
import com.jetbrains.rider.model.RadEntryPointInfo

/**
 * Entry points are computed once per PSI file and kept until the cache for that file is dropped;
 * unloaded solutions or backend errors cache an empty list.
 */
internal val ENTRY_POINTS_KEY: PsiCacheKey<List<RadEntryPointInfo>, PsiFile> = PsiCacheKey.create("RadSymbolsHost.entryPoints") {
    file: PsiFile -> RadSymbolsHost.getInstance(file.project).getEntryPoints(file.viewProvider.virtualFile)
}
