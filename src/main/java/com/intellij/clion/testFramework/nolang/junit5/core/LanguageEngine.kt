package com.intellij.clion.testFramework.nolang.junit5.core

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

/**
 * The C/C++ language engine of a test project: initialized before the project opens, shut down before it closes and
 * disposed after.
 */
interface LanguageEngine : Disposable {
  fun initialize()

  suspend fun onShutdown(project: Project)

  suspend fun waitForSymbolsAfterAction(project: Project, action: (project: Project) -> Unit)

  suspend fun waitForSymbols(project: Project)
}
