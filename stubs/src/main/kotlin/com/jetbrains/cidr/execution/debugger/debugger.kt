// Stand-in of the host platform: a C/C++ debug process (no debugger runs: it stands for the session's process) and
// what adds tabs to its layout (EP cidr.debugger.debuggerContentProvider).
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.XDebugSession

open class CidrDebugProcess(val project: Project, val session: XDebugSession) {
  /** Released when the session's UI closes (with the project). */
  val uiDisposable: Disposable = Disposer.newDisposable(project)
}

interface CidrDebuggerContentProvider {
  fun registerContent(debugProcess: CidrDebugProcess, ui: RunnerLayoutUi)
}
