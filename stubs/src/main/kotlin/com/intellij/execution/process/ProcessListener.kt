// Stand-in of the host platform: what listens to a process's events (handed on with a CMake generation's parameters).
package com.intellij.execution.process

import com.intellij.openapi.util.Key

interface ProcessListener {
  fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}

  fun processTerminated(event: ProcessEvent) {}
}
