/*
 * Checks the lifecycle of the CLion project fixtures. It covers the order of setup and teardown
 * steps, the CMake fixture waiting for a pending reload, and the global switches that the classic
 * language engine sets and then restores. Each hook appends to the shared events list, so one
 * assertEquals per test fixes the whole order. The tests call setUp and tearDown themselves, which
 * lets them inspect state after teardown.
 */
package com.intellij.clion.testFramework.junit5

import com.intellij.clion.testFramework.nolang.junit5.cmake.cmakeProjectTestFixture
import com.intellij.clion.testFramework.nolang.junit5.core.LanguageEngine
import com.intellij.clion.testFramework.nolang.junit5.core.clionProjectTestFixture
import com.intellij.clion.testFramework.nolang.junit5.core.projectFixture.CLionProjectTestFixtureCidrWorkspaceCustomizer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.testFramework.junit5.fixture.setUp
import com.intellij.testFramework.junit5.fixture.tearDown
import com.intellij.testFramework.junit5.fixture.testFixture
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache.SymbolsProperties
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class ProjectFixtureTest {
  /**
   * Each test instance gets its own folder with a minimal CMakeLists.txt. NONE as the language
   * list means CMake enables no language.
   */
  private val dir = Files.createTempDirectory("project").also { Files.writeString(it.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.20)\nproject(p NONE)\n") }
  private val events = mutableListOf<String>()
  /**
   * This fixture records "folder" at teardown. The project fixture is built on it, and "folder"
   * ends every expected list.
   */
  private val dirFixture = testFixture<Path> { initialized(dir) { events += "folder" } }

  /**
   * Reads the current symbol-table setting by swapping in a probe value and at once putting back
   * the value the setter returned. The !! requires that some value was set before.
   */
  private fun symbolsProperties(): SymbolsProperties? =
    FileSymbolTablesCache.setShouldBuildTablesInTests(SymbolsProperties(SymbolsProperties.SymbolsKind.ONLY_USED, false, true)).also { FileSymbolTablesCache.setShouldBuildTablesInTests(it!!) }

  @Test
  fun `teardown runs the customizer and the engine's shutdown on the open project, closes it, then disposes the engine`(): Unit = runBlocking {
    // The engine records its hooks. waitForSymbolsAfterAction records nothing and never runs its
    // action.
    val engine = object : LanguageEngine {
      override fun initialize() { events += "initialize" }
      override suspend fun waitForSymbols(project: Project) { events += "symbols" }
      override suspend fun waitForSymbolsAfterAction(project: Project, action: (project: Project) -> Unit) = Unit
      // This hook and the customizer's hook both log whether the project is disposed, which shows
      // that each one runs while the project is still open.
      override suspend fun onShutdown(project: Project) { events += "shutdown, disposed: ${project.isDisposed}" }
      override fun dispose() { events += "dispose" }
    }
    val customizer = object : CLionProjectTestFixtureCidrWorkspaceCustomizer<CMakeWorkspace>(Disposer.newDisposable(), CMakeWorkspace::class.java) {
      override suspend fun beforeProjectClosed(project: Project) { events += "before close, disposed: ${project.isDisposed}" }
    }
    // The engine fixture disposes the engine at its own teardown, and "dispose" is expected after
    // the engine's shutdown hook.
    val fixture = clionProjectTestFixture(dirFixture, customizer, testFixture { initialized(engine) { engine.dispose() } })
    val project = fixture.setUp() as Project
    events += "opened ${project.basePath}"
    fixture.tearDown()
    // The expected order is: initialize and the symbol wait during setup, then the customizer, the
    // engine shutdown, the engine disposal, and finally the folder teardown.
    assertEquals(listOf("initialize", "symbols", "opened $dir", "before close, disposed: false", "shutdown, disposed: false", "dispose", "folder"), events)
    assertTrue(project.isDisposed)
  }

  @Test
  fun `the CMake fixture's teardown waits for a scheduled reload (made slow by its listener)`(): Unit = runBlocking {
    val fixture = cmakeProjectTestFixture(dirFixture)
    val project = fixture.setUp() as Project
    project.messageBus.connect().subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
      // The listener sleeps 500 ms before recording the reload. "reloaded" can only come before
      // "folder" if tearDown waits for the scheduled reload to finish.
      override fun workspaceReloaded() { Thread.sleep(500).also { events += "reloaded" } }
    })
    CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force())
    fixture.tearDown()
    assertEquals(listOf("reloaded", "folder"), events)
  }

  @Test
  fun `the classic engine allows all modules and builds symbol tables while it lives, and restores both when disposed`(): Unit = runBlocking {
    val modules = AllowedModules.getAllowedModules()
    // Saved before the fixture starts, to compare against after teardown.
    val symbols = symbolsProperties()
    val fixture = clionProjectTestFixture(dirFixture, engineFixture = classicLanguageEngineFixture())
    val project = fixture.setUp() as Project
    assertSame(AllowedModules.AllModules, AllowedModules.getAllowedModules())
    // The second flag is true here, while the probe value has it false. So the read really returns
    // the engine's setting and not the probe.
    assertEquals(SymbolsProperties(SymbolsProperties.SymbolsKind.ONLY_USED, true, true), symbolsProperties())
    fixture.tearDown()
    // assertSame demands the very object that was in place before, not just an equal one.
    assertSame(modules, AllowedModules.getAllowedModules())
    assertEquals(symbols, symbolsProperties())
  }
}
