package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.openapi.actionSystem.DataKey

/** The unique id of the debug target that the session's debug process runs with. */
val DEBUG_TARGET_ID: DataKey<String> = DataKey.create("DEBUG_TARGET_ID")

/** A debug process started through a debug target (a GDB server); [debugTargetUniqueId] names that target. */
interface DebugTargetProcess {
  val debugTargetUniqueId: Any?
}
