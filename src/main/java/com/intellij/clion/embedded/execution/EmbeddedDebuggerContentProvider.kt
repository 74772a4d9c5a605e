/*
 * Adds embedded debugging content to a CIDR debug session's layout: debug-target processes get a
 * peripheral tab and expose their target id to UI data lookups, while live watches are added for
 * every session.
 */
package com.intellij.clion.embedded.execution

import com.intellij.clion.embedded.debugger.peripheralview.SvdPanel
import com.intellij.clion.embedded.execution.debugtargets.DEBUG_TARGET_ID
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.clion.embedded.execution.debugtargets.live.addLiveWatchesContent
import com.intellij.execution.ui.RunnerLayoutUi
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebuggerContentProvider

class EmbeddedDebuggerContentProvider : CidrDebuggerContentProvider {
  override fun registerContent(debugProcess: CidrDebugProcess, ui: RunnerLayoutUi) {
    if (debugProcess is DebugTargetProcess) {
      SvdPanel.registerPeripheralTab(debugProcess, ui)
      // The id is published only when debugTargetUniqueId is a String; otherwise the safe cast
      // sets null.
      ui.contentManager.addUiDataProvider { sink ->
        sink.set(DEBUG_TARGET_ID, debugProcess.debugTargetUniqueId as? String)
      }
    }
    // Outside the type check, so this also runs for processes that are not DebugTargetProcess.
    addLiveWatchesContent(ui, debugProcess)
  }
}
