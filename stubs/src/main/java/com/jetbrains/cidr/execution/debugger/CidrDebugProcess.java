// Stand-in of the host platform: a C/C++ debug process (no debugger runs: it stands for the session's process). Java,
// because the project reads its project both as `project` and as `getProject()`.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.XDebugSession;

public class CidrDebugProcess {
  private final Project project;
  private final XDebugSession session;
  private final Disposable uiDisposable;

  public CidrDebugProcess(Project project, XDebugSession session) {
    this.project = project;
    this.session = session;
    // Released when the session's UI closes (with the project).
    this.uiDisposable = Disposer.newDisposable(project);
  }

  public Project getProject() {
    return project;
  }

  public XDebugSession getSession() {
    return session;
  }

  public Disposable getUiDisposable() {
    return uiDisposable;
  }
}
