// Stand-in of the host platform: the settings form of a project generator in the new-project wizard.
package com.intellij.platform;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ProjectGeneratorPeer<T> {
  /** The form, given the wizard's location field and what rechecks the step. */
  @NotNull JComponent getComponent(@NotNull TextFieldWithBrowseButton myLocationField, @NotNull Runnable checkValid);

  T getSettings();

  /** What keeps the form from being used, or null. */
  @Nullable ValidationInfo validate();
}
