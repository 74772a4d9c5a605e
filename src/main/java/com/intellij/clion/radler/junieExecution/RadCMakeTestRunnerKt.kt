@file:JvmName("RadCMakeTestRunnerKt")

package com.intellij.clion.radler.junieExecution

import com.intellij.openapi.diagnostic.logger

/**
 * Logger used by RadCMakeTestRunner for its internal error results.
 */
internal val radCMakeTestRunnerLogger = logger<RadCMakeTestRunner>()
