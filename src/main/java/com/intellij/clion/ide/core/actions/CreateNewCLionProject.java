/*
 * Provides the action that opens the new-project dialog with a CLion-specific wizard step, and
 * adapts its menu text and icon to where it is shown. Menu and context placements get text from
 * the actions bundle, and the welcome screen gets its own icon handling.
 */
package com.intellij.clion.ide.core.actions;

import com.intellij.clion.ide.core.projectWizard.CLionNewProjectStep;
import com.intellij.ide.actions.NewActionGroup;
import com.intellij.ide.util.projectWizard.AbstractNewProjectDialog;
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep;
import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.wm.impl.welcomeScreen.NewWelcomeScreen;
import com.intellij.ui.ExperimentalUI;

import org.jetbrains.annotations.NotNull;

public class CreateNewCLionProject extends AnAction implements DumbAware {

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    // In the main menu and in action search the icon is cleared, so the entry shows as plain text.
    if (ActionPlaces.isMainMenuOrActionSearch(e.getPlace())) {
      presentation.setIcon(null);
    }

    // The text is replaced only when the action sits in the New popup group and the event comes
    // from the main or context menu; the new UI's project widget popup gets its own text key.
    if (NewActionGroup.isActionInNewPopupMenu(this) && (e.isFromMainMenu() || e.isFromContextMenu())) {
      if (ExperimentalUI.isNewUI() && "ProjectWidgetPopup".equals(e.getPlace())) {
        presentation.setText(ActionsBundle.actionText("NewProject.ProjectWidgetPopup"));
      } else {
        presentation.setText(ActionsBundle.actionText("NewProject"));
      }
    }

    // Called on every update, after the text and icon changes above.
    NewWelcomeScreen.updateNewProjectIconIfWelcomeScreen(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The anonymous dialog subclass exists only to supply the CLion new-project step.
    new AbstractNewProjectDialog() {
      @NotNull
      @Override
      protected AbstractNewProjectStep<?> createNewProjectStep() {
        return new CLionNewProjectStep();
      }
    }.show();
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Updates run on the event dispatch thread, where the presentation and UI-state calls above
    // are made.
    return ActionUpdateThread.EDT;
  }
}
