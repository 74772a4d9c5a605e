/*
 * Opens the QML page of the settings dialog for the project of the triggering event; as a
 * DumbAwareAction it stays usable while indexes are being built.
 */
package com.intellij.clion.lang.qml.actions;

import com.intellij.lang.qml.settings.QmlConfigurable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenQMLSettingsAction extends DumbAwareAction {
  public static final String ID = "QmlLang.OpenSettings";

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = getEventProject(e);
    // With no project in the event context, the action quietly does nothing.
    if (project == null) {
      return;
    }

    ShowSettingsUtil.getInstance().showSettingsDialog(project, QmlConfigurable.class);
  }
}
