/*
 * Restarts the QML language server when the LSP-enabled QML setting changes; its static
 * updatePaths is the shared entry point also used after workspace initialization.
 */
package com.intellij.clion.lang.qml.lsp;

import com.intellij.lang.qml.settings.QmlSettingsListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.platform.lsp.api.LspServerManager;

import org.jetbrains.annotations.NotNull;

final class QmlLanguageServerSettingsListener implements QmlSettingsListener {

  @NotNull
  Project myProject;

  private QmlLanguageServerSettingsListener(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public void onLSPEnabledChanged(boolean activated) {
    updatePaths(myProject);
  }

  /**
   * The restart is deferred to the event thread with invokeLater, so the project may already be
   * closed when the runnable executes; the disposed check skips the restart in that case.
   */
  public static void updatePaths(@NotNull Project project) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (project.isDisposed()) {
        return;
      }

      LspServerManager.getInstance(project).stopAndRestartIfNeeded(QmlServerProvider.class);
    });
  }
}
