/*
 * Listens for the C/C++ workspace to finish initializing. Only when initialization succeeded does
 * it hand off to the settings listener's shared helper, which restarts the QML language server
 * when needed.
 */
package com.intellij.clion.lang.qml.lsp;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener;

import org.jetbrains.annotations.NotNull;

/**
 * Updates qmlls paths when the workspace has been initialized successfully.
 */
public class QmlLanguageServerCMakeListener implements OCWorkspaceListener {
  
  @NotNull
  private final Project myProject;
  
  private QmlLanguageServerCMakeListener(@NotNull Project project) {
    myProject = project;
  }
  
  @Override
  public void workspaceInitializationFinished(boolean ok) {
    if (ok) {
      QmlLanguageServerSettingsListener.updatePaths(myProject);
    }
  }
}
