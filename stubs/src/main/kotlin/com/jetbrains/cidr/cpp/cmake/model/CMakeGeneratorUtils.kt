// Stand-in of the host platform: reading CMake arguments.
package com.jetbrains.cidr.cpp.cmake.model

object CMakeGeneratorUtils {
  /** Whether [parameters] define [name]: `-D<name>=...` or `-D<name>:<type>=...`, also with the definition after a lone `-D`. */
  @JvmStatic
  fun hasUserSpecifiedCMakeVariable(parameters: List<String>, name: String): Boolean =
    parameters.withIndex().any { (i, arg) ->
      val definition = if (arg == "-D") parameters.getOrNull(i + 1) else arg.takeIf { it.startsWith("-D") }?.substring(2)
      definition != null && '=' in definition && definition.substringBefore('=').substringBefore(':') == name
    }
}
