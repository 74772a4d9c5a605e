// Stand-in of the host platform: the id that a debugger layout's tab was created with.
package com.intellij.execution.ui.layout.impl

import com.intellij.openapi.util.Key

object ViewImpl {
  @JvmField
  val ID: Key<String> = Key.create("ViewImpl.ID")
}
