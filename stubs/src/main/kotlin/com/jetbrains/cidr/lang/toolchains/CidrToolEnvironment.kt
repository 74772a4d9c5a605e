// Stand-in of the host platform: the environment a toolchain's tools run in, on this machine.
package com.jetbrains.cidr.lang.toolchains

import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.system.LocalHost

open class CidrToolEnvironment {
  open val hostMachine: HostMachine get() = LocalHost

  /** [path] as the tools see it: on this machine the path itself. */
  open fun toEnvPath(path: String?): String = path.orEmpty()
}
