package com.intellij.clion.radler.junieExecution

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger for this file, registered under the TestConfigurationRunner class.
 */
internal val testConfigurationRunnerLogger: Logger = Logger.getInstance(TestConfigurationRunner::class.java)
