package com.intellij.clion.radler.testing

import com.jetbrains.rider.model.RadTestFramework
import com.jetbrains.rider.model.RadFindTestParams as RadFindTestParamsModel

/**
 * The backend's test query for tests whose names match [suites] (a suite, then a test or an instantiation), over the
 * whole solution.
 */
fun RadFindTestParams(framework: RadTestFramework, suites: Array<String>? = null, nameQueryKind: String? = null,
                      fullNameResults: Boolean = false, getFromGivenScope: Boolean = false): RadFindTestParamsModel =
  RadFindTestParamsModel(framework, null, suites, null, fullNameResults, getFromGivenScope, nameQueryKind)
