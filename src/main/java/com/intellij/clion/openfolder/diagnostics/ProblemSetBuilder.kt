/*
 * Accumulates problems in a set, so equal problems are kept only once.
 */
package com.intellij.clion.openfolder.diagnostics

class ProblemSetBuilder {
  private val problems = mutableSetOf<Problem>()

  /**
   * Hands over the builder's own mutable set, so problems added after build also appear in the
   * returned ProblemSet.
   */
  fun build(): ProblemSet = ProblemSet(problems)

  fun addProblem(problem: Problem) {
    problems.add(problem)
  }

  /**
   * Throws if any problem added so far is an error; warnings alone pass.
   */
  fun throwIfHasErrors() {
    val hasErrors = problems.any { it.severity == Severity.Error }
    if (hasErrors) {
      throw DiagnosticsError()
    }
  }
}
