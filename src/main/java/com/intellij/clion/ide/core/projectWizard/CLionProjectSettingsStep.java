/*
 * A project settings step for the new-project wizard that shows a CLion generator's own options
 * panel as the advanced settings. It also wraps the base panel in a vertical flow layout.
 */
package com.intellij.clion.ide.core.projectWizard;

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.platform.DirectoryProjectGenerator;
import com.jetbrains.cidr.cpp.cmake.projectWizard.generators.CLionProjectGenerator;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class CLionProjectSettingsStep<T> extends ProjectSettingsStepBase<T> {

  public CLionProjectSettingsStep(DirectoryProjectGenerator<T> projectGenerator,
                                  AbstractNewProjectStep.AbstractCallback<T> callback) {
    super(projectGenerator, callback);
  }

  @Override
  protected @Nullable JPanel createAdvancedSettings() {
    // Only CLionProjectGenerator exposes a settings panel; other generators, or one whose panel is
    // null, fall through to returning null.
    if (myProjectGenerator instanceof CLionProjectGenerator) {
      final JComponent optionsComponent = ((CLionProjectGenerator)myProjectGenerator).getSettingsPanel();

      if (optionsComponent != null) {
        JPanel settingsPanel = new JPanel(new BorderLayout());
        // Placing the options at NORTH keeps them at the top at their preferred height instead of
        // stretching to fill the panel.
        settingsPanel.add(optionsComponent, BorderLayout.NORTH);
        return settingsPanel;
      }
    }
    return null;
  }

  @Override
  protected JPanel createBasePanel() {
    JPanel basePanel = new JPanel(new VerticalFlowLayout(0, 3));
    // The base content is nested inside this vertical-flow panel rather than returned directly.
    basePanel.add(super.createBasePanel());
    return basePanel;
  }
}
