/*
 * Unchecked exception that ProblemSetBuilder.throwIfHasErrors throws when any collected problem
 * has Error severity.
 */
package com.intellij.clion.openfolder.diagnostics

class DiagnosticsError : RuntimeException()
