// Stand-in of the host platform: which C/C++ modules the language engine may use (none, or all of them).
package com.jetbrains.cidr.lang.modulemap

class AllowedModules private constructor(private val all: Boolean) {
  override fun toString(): String = if (all) "all modules" else "no modules"

  companion object {
    @JvmField
    val AllModules: AllowedModules = AllowedModules(true)

    @Volatile
    private var allowed = AllowedModules(false)

    @JvmStatic
    fun getAllowedModules(): AllowedModules = allowed

    @JvmStatic
    fun setAllowedModules(modules: AllowedModules) {
      allowed = modules
    }
  }
}
