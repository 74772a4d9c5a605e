/*
 * Builds JUnit 5 test fixtures that open a CLion project configured for CMake, either from a
 * directory fixture or from a project builder. Each creates a disposable and ties a CMake
 * workspace customizer to it. It then hands that customizer to the shared CLion project fixture
 * and initializes the fixture to get the Project. The disposable is disposed on teardown.
 */
package com.intellij.clion.testFramework.nolang.junit5.cmake

import com.intellij.clion.testFramework.nolang.junit5.core.LanguageEngine
import com.intellij.clion.testFramework.nolang.junit5.core.clionMultiverseProjectTestFixture
import com.intellij.clion.testFramework.nolang.junit5.core.clionProjectTestFixture
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.testFramework.junit5.projectStructure.fixture.ProjectBuilder
import com.intellij.testFramework.junit5.fixture.TestFixture
import com.intellij.testFramework.junit5.fixture.testFixture
import java.nio.file.Path
import org.jetbrains.annotations.TestOnly

@TestOnly
fun cmakeProjectTestFixture(
  projectDir: TestFixture<Path>,
  engineFixture: TestFixture<LanguageEngine?>? = null
): TestFixture<Project> = testFixture {
  // The disposable bounds the customizer's lifetime and is released only in the teardown block
  // below.
  val disposable = Disposer.newDisposable()
  val projectFixture = clionProjectTestFixture(
    projectDir = projectDir,
    createCustomizerForAdditionalCidrCustomizations = CMakeProjectTestFixtureCidrWorkspaceCustomizer(disposable),
    engineFixture = engineFixture,
  )
  val project = init(projectFixture)
  // Runs at fixture teardown, releasing what the customizer registered on the disposable.
  initialized(project) {
    Disposer.dispose(disposable)
  }
}

@TestOnly
fun cmakeMultiverseProjectTestFixture(
  engineFixture: TestFixture<LanguageEngine?>? = null,
  init: ProjectBuilder.() -> Unit
): TestFixture<Project> = testFixture {
  // Same disposable lifecycle as the directory-based fixture above, here for a multiverse project
  // described by the builder.
  val disposable = Disposer.newDisposable()
  val projectFixture = clionMultiverseProjectTestFixture(
    createCustomizerForAdditionalCidrCustomizations = CMakeProjectTestFixtureCidrWorkspaceCustomizer(disposable),
    engineFixture = engineFixture,
    init = init,
  )
  val project = init(projectFixture)
  initialized(project) {
    Disposer.dispose(disposable)
  }
}
