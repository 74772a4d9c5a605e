// Stand-in of the host platform: guesses a compiler for a language: the toolchain's C or C++ compiler.
package com.jetbrains.cidr.external.tool

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerResolver
import java.nio.file.Path

object HeuristicDetector {
  @JvmStatic
  fun detectCompiler(project: Project, environment: CPPEnvironment, languageKind: CLanguageKind): Pair<Path, OCCompilerKind>? =
    (if (languageKind == CLanguageKind.C) environment.toolchain.cCompiler else environment.toolchain.cppCompiler)
      ?.let { it to OCCompilerResolver.resolve(project, it, environment) }
}
