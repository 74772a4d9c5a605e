/*
 * Holds helpers for test execution: one logs an error and turns it into a FailedToStart result,
 * the other checks whether a file belongs to the project.
 */
package com.intellij.clion.radler.junieExecution

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.FailedToStart
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.OCFileScopeProvider

/**
 * Logs the message at warn level, then returns a FailedToStart.InternalError with the message
 * prefixed by "Internal error: ".
 */
internal fun Logger.internalError(message: String, e: Exception? = null): ExecutionResult {
  warn(message, e)
  return FailedToStart.InternalError("Internal error: $message", e)
}

/**
 * Suspends until the file's source location kind is known.
 */
internal suspend fun VirtualFile.waitIsInProject(project: Project): Boolean {
  return OCFileScopeProvider.waitGetProjectSourceLocationKind(project, this).isInProject
}
