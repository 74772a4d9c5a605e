/*
 * Holds the problems a ProblemSetBuilder collected; as a data class it compares by its set's
 * contents.
 */
package com.intellij.clion.openfolder.diagnostics

data class ProblemSet(val problems: Set<Problem>)
