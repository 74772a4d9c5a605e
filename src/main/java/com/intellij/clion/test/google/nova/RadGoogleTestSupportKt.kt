@file:JvmName("RadGoogleTestSupportKt")

package com.intellij.clion.test.google.nova

import com.intellij.clion.radler.testing.RadFindTestParams
import com.jetbrains.cidr.execution.testing.google.CidrGoogleTestLinker

// Splits a Google Test path into the suite/test components used for the test search.
internal fun splitPath(suitePath: String?): Array<String>? {
  if (suitePath == null) return null
  val linker = CidrGoogleTestLinker.create(suitePath)

  val suite = linker.suite
  val test = linker.test
  if (test == null) {
    if (suite == null) return null
    val instantiation = linker.instantiation
    // A suite with an instantiation but no test gets a second part tagged "type:" for typed tests,
    // else "data:".
    return if (instantiation != null) arrayOf(suite, (if (linker.isTyped) "type" else "data") + ":" + instantiation)
    else arrayOf(suite)
  }
  // A test without a suite becomes a one-element path.
  if (suite == null) return arrayOf(test)
  return arrayOf(suite, test)
}
