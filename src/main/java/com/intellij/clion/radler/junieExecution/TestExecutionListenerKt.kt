package com.intellij.clion.radler.junieExecution

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger for this file, registered under the TestExecutionListener class.
 */
private val logger: Logger = Logger.getInstance(TestExecutionListener::class.java)
