package com.intellij.clion.testFramework.nolang.junit5.core.projectFixture

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import org.jetbrains.annotations.TestOnly

/**
 * Test-time customizations of a project's workspace of workspaceClass, active while parentDisposable lives. The project
 * fixture calls beforeProjectClosed at teardown.
 */
@TestOnly
open class CLionProjectTestFixtureCidrWorkspaceCustomizer<W : CidrWorkspace>(
  val parentDisposable: Disposable,
  val workspaceClass: Class<W>,
) {
  open suspend fun beforeProjectClosed(project: Project) = Unit
}
