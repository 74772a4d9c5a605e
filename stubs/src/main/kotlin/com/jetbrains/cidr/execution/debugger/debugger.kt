// Stand-in of the host platform: what adds tabs to a C/C++ debug process's layout (EP cidr.debugger.debuggerContentProvider).
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.ui.RunnerLayoutUi

interface CidrDebuggerContentProvider {
  fun registerContent(debugProcess: CidrDebugProcess, ui: RunnerLayoutUi)
}
