// Stand-in of the host platform: tips of the day; a project can turn them off.
package com.intellij.ide.util

import com.intellij.openapi.util.Key

object TipAndTrickManager {
  @JvmField
  val DISABLE_TIPS_FOR_PROJECT: Key<Boolean> = Key.create("DISABLE_TIPS_FOR_PROJECT")
}
