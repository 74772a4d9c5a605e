/*
 * Two severity levels; Error makes throwIfHasErrors fail, and the notifier maps each level to a
 * notification type.
 */
package com.intellij.clion.openfolder.diagnostics

enum class Severity {
  Error,
  Warning
}
