// Stand-in of the host platform: which kind of IDE process this is (the platform prefix, -Didea.platform.prefix).
package com.intellij.util

object PlatformUtils {
  @JvmStatic
  fun isJetBrainsClient(): Boolean = System.getProperty("idea.platform.prefix") == "JetBrainsClient"
}
