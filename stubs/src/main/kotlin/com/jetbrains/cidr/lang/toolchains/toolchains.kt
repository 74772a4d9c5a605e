// Stand-in of the host platform: compiler command-line switches.
package com.jetbrains.cidr.lang.toolchains

/**
 * Keeps switches in order; toString joins them with spaces, unquoted.
 */
class CidrCompilerSwitches(val list: List<String>) {
  override fun toString(): String = list.joinToString(" ")
}

class CidrSwitchBuilder {
  private val switches = mutableListOf<String>()

  fun addAll(list: List<String>): CidrSwitchBuilder = apply { switches += list }

  fun build(): CidrCompilerSwitches = CidrCompilerSwitches(switches.toList())
}
