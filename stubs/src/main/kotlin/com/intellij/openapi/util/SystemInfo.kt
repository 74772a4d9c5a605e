// Stand-in of the host platform: facts about the running system.
package com.intellij.openapi.util

object SystemInfo {
  @JvmField
  val isMac: Boolean = System.getProperty("os.name").startsWith("Mac")
}

object SystemInfoRt {
  @JvmField
  val isMac: Boolean = SystemInfo.isMac
}
