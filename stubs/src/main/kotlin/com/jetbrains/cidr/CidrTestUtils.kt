// Stand-in of the host platform: test diagnostics; a thread dump is printed as `[thread dump]` lines.
package com.jetbrains.cidr

import com.intellij.idea.PluginHost

object CidrTestUtils {
  @JvmStatic
  fun publishThreadDump(name: String) {
    PluginHost.show("thread dump", name)
    Thread.getAllStackTraces().forEach { (thread, stack) -> PluginHost.show("thread dump", "\"${thread.name}\" ${thread.state}" + stack.joinToString("") { "\n\tat $it" }) }
  }
}
