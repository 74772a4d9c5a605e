// Stand-in of the host platform: how the IDE runs; the stand-in is one local process (no remote development).
package com.intellij.idea

object AppMode {
  @JvmStatic
  fun isRemoteDevHost(): Boolean = false
}

object AppModeAssertions {
  @JvmStatic
  fun isMonolith(): Boolean = true
}
