// Stand-in of the host platform: which C/C++ modules the language engine may use (none, or all of them).
package com.jetbrains.cidr.lang.modulemap

class AllowedModules private constructor() {
  companion object {
    @JvmField
    val AllModules: AllowedModules = AllowedModules()

    @Volatile
    private var allowed = AllowedModules()

    @JvmStatic
    fun getAllowedModules(): AllowedModules = allowed

    @JvmStatic
    fun setAllowedModules(modules: AllowedModules) {
      allowed = modules
    }
  }
}
