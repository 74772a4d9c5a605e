/*
 * Finds Google Test elements through the shared test search for the GTest framework, with ':' as
 * its separator. A find path is first split into suite and test parts by splitPath, and the first
 * match becomes the returned scope elements. Suite names are collected only when the solution
 * reports itself loaded; otherwise an empty set is returned.
 */
package com.intellij.clion.test.google.nova

import com.intellij.clion.radler.testing.RadFindTestParams
import com.intellij.clion.radler.testing.RadTestLanguageSupport
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement
import com.jetbrains.cidr.execution.testing.CidrTestScopeElementImpl
import com.jetbrains.cidr.execution.testing.google.CidrGoogleTestLinker
import com.jetbrains.cidr.execution.testing.google.GoogleTestLanguageSupport
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.model.RadTestFramework
import com.jetbrains.rider.projectView.solution
import java.util.function.Function

open class RadGoogleTestSupport : GoogleTestLanguageSupport, RadTestLanguageSupport(RadTestFramework.GTest, ":") {
  override fun findTestScopeElementsSync(findPath: String, configName: String, metainfo: String?, project: Project,
                                         scope: GlobalSearchScope,
                                         generator: Function<CidrTestScopeElementImpl, CidrTestScopeElementImpl.AbstractPropertiesGenerator>): Collection<out CidrTestScopeElement> {
    // Only the first match is used, so when several tests fit the path the others are ignored, and
    // with no match the result is an empty list.
    val test = findTests(project, RadFindTestParams(framework, splitPath(findPath), nameQueryKind = "CIDR_SuiteAsPath",
                                                    fullNameResults = true, getFromGivenScope = true)
    ).firstOrNull()
    return if (test != null)
      createTestElement(project, test)
    else emptyList()
  }

  override fun collectAllSuiteNames(project: Project, conditionForSuiteName: Condition<String>?): Set<String> {
    if (project.solution.isLoaded.hasTrueValue) {
      val tests = findTests(project, RadFindTestParams(framework, fullNameResults = true, getFromGivenScope = false))
      // Each result gives the first of its suites; results with no suites are dropped, and
      // repeated names merge in the set.
      return tests
        .mapNotNull { it.suites?.firstOrNull() }
        .filter { conditionForSuiteName == null || conditionForSuiteName.value(it) }
        .toSet()
    }
    return emptySet()
  }

  /**
   * A null suite gives a null array rather than an empty one.
   */
  override fun toSuiteArray(suite: String?) = suite?.let { arrayOf(it) }
}

// Splits a Google Test path into the suite/test components used for the test search.
internal fun splitPath(suitePath: String?): Array<String>? {
  if (suitePath == null) return null
  val linker = CidrGoogleTestLinker.create(suitePath)

  val suite = linker.suite
  val test = linker.test
  // A path with no test part gives just the suite, or the suite plus a tagged instantiation; for
  // example, a typed instantiation X becomes [suite, "type:X"] and any other becomes [suite,
  // "data:X"].
  if (test == null) {
    if (suite == null) return null
    val instantiation = linker.instantiation
    return if (instantiation != null) arrayOf(suite, (if (linker.isTyped) "type" else "data") + ":" + instantiation)
    else arrayOf(suite)
  }
  if (suite == null) return arrayOf(test)
  return arrayOf(suite, test)
}
