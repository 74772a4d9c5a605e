/*
 * Problems that carry a ready-made message, which OpenFolderNotifier uses as the notification
 * body.
 */
package com.intellij.clion.openfolder.diagnostics

interface SemanticProblem : Problem {
  val message: String
}
