package com.intellij.clion.testFramework.nolang.junit5.core

import com.intellij.clion.testFramework.nolang.junit5.core.projectFixture.CLionProjectTestFixtureCidrWorkspaceCustomizer
import com.intellij.idea.Options
import com.intellij.idea.PluginHost
import com.intellij.idea.startProject
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.testFramework.junit5.projectStructure.fixture.ProjectBuilder
import com.intellij.testFramework.junit5.fixture.TestFixture
import com.intellij.testFramework.junit5.fixture.testFixture
import org.jetbrains.annotations.TestOnly
import java.nio.file.Files
import java.nio.file.Path

/**
 * Fixture of the project in projectDir, opened through the host once the engine (if any) is initialized; it is ready
 * when the engine's symbols are. At teardown the customizer's beforeProjectClosed and the engine's shutdown run before
 * the project closes; a failure in the project's background work fails the teardown.
 */
@TestOnly
fun clionProjectTestFixture(
  projectDir: TestFixture<Path>,
  createCustomizerForAdditionalCidrCustomizations: CLionProjectTestFixtureCidrWorkspaceCustomizer<*>? = null,
  engineFixture: TestFixture<LanguageEngine?>? = null,
): TestFixture<Project> = testFixture {
  val dir = init(projectDir)
  val engine = engineFixture?.let { init(it) }
  engine?.initialize()
  val host = PluginHost(System.out, Options(Files.createTempDirectory("standin-config")))
  val project = host.openProject(dir.toString())
  host.startProject(project)
  engine?.waitForSymbols(project)
  initialized(project) {
    try {
      createCustomizerForAdditionalCidrCustomizations?.beforeProjectClosed(project)
      engine?.onShutdown(project)
    }
    finally {
      host.closeProject(project)
      Disposer.dispose(host.application)
    }
    host.failure?.let { throw it }
  }
}

/**
 * The same, for a project that init builds in a new folder (deleted at teardown).
 */
@TestOnly
fun clionMultiverseProjectTestFixture(
  createCustomizerForAdditionalCidrCustomizations: CLionProjectTestFixtureCidrWorkspaceCustomizer<*>? = null,
  engineFixture: TestFixture<LanguageEngine?>? = null,
  init: ProjectBuilder.() -> Unit,
): TestFixture<Project> = clionProjectTestFixture(
  projectDir = testFixture {
    val dir = Files.createTempDirectory("project")
    ProjectBuilder(dir).init()
    initialized(dir) { dir.toFile().deleteRecursively() }
  },
  createCustomizerForAdditionalCidrCustomizations = createCustomizerForAdditionalCidrCustomizations,
  engineFixture = engineFixture,
)
