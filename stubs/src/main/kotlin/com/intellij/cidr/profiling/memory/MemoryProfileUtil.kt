// Stand-in of the host platform: rules of the memory profiler.
package com.intellij.cidr.profiling.memory

import com.jetbrains.cidr.system.HostMachine

object MemoryProfileUtil {
  /** Paths may be checked for existence where the files are at hand: on a machine that is not remote. */
  @JvmStatic
  fun checkPathExistAllowed(hostMachine: HostMachine): Boolean = !hostMachine.isRemote
}
