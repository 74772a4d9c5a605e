/*
 * Connects CIDR test running to a backend test model for one test framework, turning backend test
 * records into PSI-anchored scope elements. Lookups check the CIDR no-index cache under this
 * class's URL prefix first, then query the backend's findTests call with RadFindTestParams.
 * Readiness comes from RadCacheState, and location caches follow the backend's modification
 * counter. Subclasses supply only the parsing of suite strings.
 */
package com.intellij.clion.radler.testing

import com.intellij.clion.radler.core.protocol.RadCacheState
import com.intellij.clion.radler.core.util.callSomehow
import com.intellij.execution.Location
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.ModificationTracker
import com.intellij.platform.backend.workspace.VirtualFileUrls
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.execution.testing.CidrTestLanguageSupport
import com.jetbrains.cidr.execution.testing.CidrTestNoIndexSupport
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement
import com.jetbrains.cidr.execution.testing.CidrTestScopeElementImpl
import com.jetbrains.rd.platform.util.callWithCancellation
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.util.idea.toIdeaRange
import com.jetbrains.rider.cpp.fileType.psi.CppFile
import com.jetbrains.rider.model.RadFindTestParams
import com.jetbrains.rider.model.RadTestElementModel
import com.jetbrains.rider.model.RadTestFramework
import com.jetbrains.rider.model.radUnitTestsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.getProjectModelEntity
import com.jetbrains.rider.protocol.protocol

/**
 * framework picks which backend tests are queried and matched; separator is handed back unchanged
 * as the command-line pattern separator.
 */
public abstract class RadTestLanguageSupport(val framework: RadTestFramework, 
                                             val separator: String) : CidrTestLanguageSupport {
  /**
   * Built once per instance; this prefix keys every lookup in the CIDR no-index cache.
   */
  private val myProtocolPrefix: String = framework.toURLSchema() + "://"

  override fun getProtocolPrefix(): String = myProtocolPrefix

  override fun getPatternSeparatorInCommandLine(): String = separator

  override fun getProjectSourcesScope(project: Project): GlobalSearchScope = GlobalSearchScope.projectScope(project)

  /**
   * The cache is checked first, so a file with a cached object counts as available without a
   * backend query.
   */
  override fun isAvailable(file: PsiFile?): Boolean {
    return CidrTestNoIndexSupport.findCachedTestObject(file, myProtocolPrefix) != null ||
           (file is CppFile && getElementsInFile(file).isNotEmpty())
  }

  /**
   * Order matters: a cached object wins, a whole file becomes a file-wide scope, and a test
   * element is accepted only when its framework equals this one; anything else gives null.
   */
  override fun findTestObject(element: PsiElement?): CidrTestScopeElement? {
    CidrTestNoIndexSupport.findCachedTestObject(element, myProtocolPrefix)?.let { return it }
    if (element is PsiFile) return createAllFileTests(element)
    if (element is RadTestPsiElement && element.test.framework == framework) return RadTestElement(element)
    return null
  }

  protected open fun createAllFileTests(file: PsiFile): CidrTestScopeElement {
    // The lambda builds the element's identifying string from the file URL, so each file gets its
    // own.
    return CidrTestScopeElementImpl.createTestScopeElementForFile(file) { "all-tests(${file.virtualFile.url})" }
  }

  override fun getElementsInFile(file: PsiFile): Collection<CidrTestScopeElement> {
    val project = file.project
    val model = WorkspaceModel.getInstance(project)
    val virtualFile = file.virtualFile
    val projectModelEntities = model.getProjectModelEntities(virtualFile, project)
    // Zero or several owning project-model entities both give an empty result, since only a single
    // entity yields the file id.
    val projectModelEntity = projectModelEntities.singleOrNull() ?: return emptyList()
    val fileId = projectModelEntity.getId(project) ?: return emptyList()

    val params = RadFindTestParams(framework, fileId)
    // A test may be reported at several places; only locations in this file are kept, each
    // becoming its own element, and tests without locations add nothing.
    return findTests(project, params).flatMap { test -> test.locations?.filter { it.file == fileId }?.map { RadTestElement(
      RadTestPsiElement(file, test, it.range.toIdeaRange())) } ?: emptyList() }
  }

  protected fun createTestElement(project: Project, test: RadTestElementModel): Collection<CidrTestScopeElement> {
    val psiManager = PsiManager.getInstance(project)
    val model = WorkspaceModel.getInstance(project)
    // Each location resolves entity, then URL, then virtual file, then PSI file; a failure at any
    // step drops only that location.
    return test.locations?.mapNotNull {
      val projectModelEntity = model.getProjectModelEntity(it.file) ?: return@mapNotNull null
      val url = projectModelEntity.url ?: return@mapNotNull null
      val virtualFileUrl = VirtualFileUrls.getVirtualFile(url) ?: return@mapNotNull null
      val file = psiManager.findFile(virtualFileUrl) ?: return@mapNotNull null
      RadTestElement(RadTestPsiElement(file, test, it.range.toIdeaRange()))
    } ?: emptyList()
  }

  override fun getLocationSafe(project: Project, 
                               findLocationsInScope: Computable<MutableList<Location<PsiElement>>>): MutableList<Location<PsiElement>> {
    return findLocationsInScope.compute()
  }

  override fun isIndexing(project: Project): Boolean {
    return !RadCacheState.getInstance(project).isIdle()
  }

  override fun areSymbolsLoaded(project: Project): Boolean {
    val cacheState = RadCacheState.getInstance(project)
    // Both are required: a backend that is idle but has not finished its first update still
    // reports symbols as not loaded.
    return cacheState.isInitialUpdateFinished() && cacheState.isIdle();
  }

  override fun getLocationCacheModificationTracker(project: Project): ModificationTracker {
    val modificationCount = project.solution.radUnitTestsModel.modificationCount
    // The backend bumps this counter whenever the set of known tests changes
    return ModificationTracker {
      // The value is read on each call, so the tracker follows later bumps; before any value
      // arrives it reports 0.
      modificationCount.valueOrDefault(0L)
    }
  }

  /**
   * Turns a suite string into backend filters; the format is the subclass's choice, and its result
   * goes straight into the query.
   */
  protected abstract fun toSuiteArray(suite: String?): Array<String>?

  override fun hasTestElement(project: Project, suite: String?, test: String?): Boolean {
    // With neither name there is nothing to match, and before the solution loads the backend is
    // not queried.
    if (suite == null && test == null) return false
    if (!project.solution.isLoaded.hasTrueValue) return false
    
    val filters = toSuiteArray(suite)
    val params = RadFindTestParams(framework, null, filters, test)
    return findTests(project, params).isNotEmpty()
  }

  override fun collectTestsInSuite(project: Project, suitePath: String?): Set<String> {
    if (suitePath == null || !project.solution.isLoaded.hasTrueValue) return emptySet()
    val findTests = project.solution.radUnitTestsModel.findTests
    
    val filters = toSuiteArray(suitePath)
    val params = RadFindTestParams(framework, null, filters, null, false, true)
    // Unlike findTests below, this calls the backend with cancellation directly; the two trailing
    // flags are passed as false and true.
    val result = findTests.callWithCancellation(params)
    // Null test names are dropped and duplicates collapse in the set.
    return result.mapNotNull { it.test }.toSet()
  }

  protected fun findTests(project: Project, params: RadFindTestParams): List<RadTestElementModel> {
    val findTests = project.solution.radUnitTestsModel.findTests
    // Shared by the file and suite queries above; the project's protocol is passed along with the
    // call.
    return callSomehow(findTests, params, project.protocol)
  }
}
