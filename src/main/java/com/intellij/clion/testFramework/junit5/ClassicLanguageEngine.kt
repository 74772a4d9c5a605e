/*
 * Gives tests a language engine that widens the allowed modules to all modules and turns on
 * symbol-table building, then puts the earlier settings back on dispose. Waiting for symbols polls
 * until the building activity is idle, then suspends until indexes are ready. Waiting after an
 * action also needs the rebuild counter to rise above its value from before the action.
 */
package com.intellij.clion.testFramework.junit5

import com.intellij.clion.testFramework.nolang.junit5.core.LanguageEngine
import com.intellij.openapi.project.Project
import com.intellij.testFramework.IndexingTestUtil
import com.intellij.testFramework.junit5.fixture.TestFixture
import com.intellij.testFramework.junit5.fixture.testFixture
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache.SymbolsProperties
import com.jetbrains.cidr.lang.symbols.symtable.building.OCSymbolTablesBuildingActivity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import org.jetbrains.annotations.TestOnly
import kotlin.time.Duration.Companion.milliseconds

@TestOnly
private class ClassicLanguageEngine : LanguageEngine {
  /**
   * These hold what initialize replaced so dispose can restore it; they are cleared after
   * restoring, so a second dispose changes nothing.
   */
  var savedModuleSettings: AllowedModules? = null
  var savedSymbolProperties: SymbolsProperties? = null

  override fun initialize() {
    savedModuleSettings = AllowedModules.getAllowedModules()
    AllowedModules.setAllowedModules(AllowedModules.AllModules)
    // The value returned by the setter is stored as the earlier properties and handed back to the
    // same setter in dispose.
    @Suppress("UnstableApiUsage")
    savedSymbolProperties = FileSymbolTablesCache.setShouldBuildTablesInTests(SymbolsProperties(SymbolsProperties.SymbolsKind.ONLY_USED, true, true))
  }

  override suspend fun onShutdown(project: Project) = Unit

  override fun dispose() {
    savedModuleSettings?.let { AllowedModules.setAllowedModules(it); savedModuleSettings = null }
    savedSymbolProperties?.let { FileSymbolTablesCache.setShouldBuildTablesInTests(it); savedSymbolProperties = null }
  }

  override suspend fun waitForSymbolsAfterAction(
    project: Project,
    action: (project: Project) -> Unit,
  ) = coroutineScope {
    waitForSymbols(project)
    // The count is read only after the first wait, so only a rebuild after this point ends the
    // next wait; with 3 here, polling stops once it reads 4 or more.
    val rebuildsCountBeforeAction = OCSymbolTablesBuildingActivity.getInstance(project).rebuildsCount
    action(project)
    waitForTrue { rebuildsCountBeforeAction < OCSymbolTablesBuildingActivity.getInstance(project).rebuildsCount }
    waitForSymbols(project)
  }

  override suspend fun waitForSymbols(project: Project) {
    waitForTrue { !OCSymbolTablesBuildingActivity.getInstance(project).isBuilding }
    IndexingTestUtil.suspendUntilIndexesAreReady(project)
  }
}

// Polls the condition every 100 ms until it holds.
@RequiresBackgroundThread
private suspend fun waitForTrue(condition: () -> Boolean) {
  // There is no timeout, so the loop runs until the condition holds or the coroutine is cancelled.
  while (!condition()) {
    delay(100.milliseconds)
  }
}

/** The classic engine for a project fixture's engineFixture; it is disposed at teardown. */
@TestOnly
fun classicLanguageEngineFixture(): TestFixture<LanguageEngine?> = testFixture {
  val engine = ClassicLanguageEngine()
  initialized(engine) { engine.dispose() }
}
