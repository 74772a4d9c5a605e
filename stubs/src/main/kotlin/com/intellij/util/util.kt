// Stand-in of the host platform: system facts and three-valued answers.
package com.intellij.util

object SystemProperties {
  @JvmStatic
  fun getUserHome(): String = System.getProperty("user.home")
}

enum class ThreeState { YES, NO, UNSURE }
