// Stand-in of the host platform: the machine a toolchain runs on. The stand-in's is this machine.
package com.jetbrains.cidr.system

import com.intellij.util.system.OS

interface HostMachine {
  val os: OS

  fun hasRemoteFS(): Boolean
}

/** A host whose paths map to local ones. */
interface MappedHost : HostMachine {
  val pathMapper: PathMapper
}

interface PathMapper {
  fun canReplaceLocal(path: String): Boolean
}

object LocalHost : HostMachine {
  override val os: OS get() = OS.CURRENT

  override fun hasRemoteFS(): Boolean = false
}
