// Stand-in of the host platform: a project generator that brings its own settings step to the new-project wizard.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel;
import com.intellij.platform.DirectoryProjectGenerator;

public interface CustomStepProjectGenerator<T> {
  AbstractActionWithPanel createStep(DirectoryProjectGenerator<T> projectGenerator, AbstractNewProjectStep.AbstractCallback<T> callback);
}
