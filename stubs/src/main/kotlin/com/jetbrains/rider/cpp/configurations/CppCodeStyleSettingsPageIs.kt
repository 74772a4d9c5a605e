// Stand-in of the engine's settings layer: ids of the C/C++ code style pages.
package com.jetbrains.rider.cpp.configurations

enum class CppCodeStyleSettingsPageIs(val id: String) {
  CppNaming("CppNamingPage"),
}
