@file:JvmName("AllDirectoryRunStateKt")

package com.intellij.clion.radler.junieExecution

import com.intellij.openapi.diagnostic.logger

/**
 * Shared file-level logger; its category comes from AllDirectoryRunState.
 */
internal val allDirectoryRunStateLogger = logger<AllDirectoryRunState>()
