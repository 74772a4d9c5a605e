// Stand-in of the host platform: the texts of the C/C++ run machinery that the plug-in looks things up by.
package com.jetbrains.cidr

object CidrRunnerBundle {
  private val texts = mapOf("build.logToolWindowName" to "Build")

  @JvmStatic
  fun message(key: String): String = texts[key] ?: key
}
