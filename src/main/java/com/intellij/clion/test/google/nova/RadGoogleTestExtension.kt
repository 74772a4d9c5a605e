/*
 * Turns a GTest test element model into a Google Test scope element, with accepts limiting it to
 * the GTest framework and urlSchema naming its URL scheme.
 */
package com.intellij.clion.test.google.nova

import com.intellij.clion.radler.testing.RadTestFrameworkExtension
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement
import com.jetbrains.cidr.execution.testing.google.CidrGoogleTestElements
import com.jetbrains.rider.model.RadTestElementModel
import com.jetbrains.rider.model.RadTestFramework

class RadGoogleTestExtension : RadTestFrameworkExtension {
  override fun accepts(framework: RadTestFramework) = framework == RadTestFramework.GTest
  override val urlSchema: String = "gtest"
  override fun create(model: RadTestElementModel): CidrTestScopeElement {
    val suites = model.suites
    // With exactly two suites, both are joined by the scope separator into one suite name; any
    // other count, or a null list, passes only the first suite or null.
    return if (suites?.size == 2) {
      CidrGoogleTestElements.createTestScopeElementForSuiteAndTest(
        suites[0] + CidrTestScopeElement.SEPARATOR + suites[1],
        model.test)!!
    } else {
      CidrGoogleTestElements.createTestScopeElementForSuiteAndTest(
        suites?.firstOrNull(),
        model.test)!!
    }
  }
}
