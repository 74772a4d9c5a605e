// Stand-in of the host platform: the application service a product overrides to change UI texts.
package com.intellij.ui

open class IdeUICustomization {
  /** Null keeps the action's own text. */
  open fun getActionText(actionId: String): String? = null
}
