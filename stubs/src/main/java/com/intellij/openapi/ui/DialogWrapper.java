// Stand-in of the host platform: dialogs, without a display. show() prints the title and the form, fills in the answers
// given on the command line and closes with its answer of -Dstandin.answer (PluginHost.nextDialogAnswer).
package com.intellij.openapi.ui;

import com.intellij.idea.FormsKt;
import com.intellij.idea.PluginHost;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.border.Border;
import java.awt.*;
import java.awt.event.ActionEvent;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  public enum IdeModalityType { IDE }

  private final JRootPane rootPane = new JRootPane();
  private final boolean createSouth;
  private final Action okAction = new AbstractAction("OK") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doOKAction();
    }
  };
  private final Action cancelAction = new AbstractAction("Cancel") {
    @Override
    public void actionPerformed(ActionEvent e) {
      close(CANCEL_EXIT_CODE);
    }
  };
  private String title = "";
  private int exitCode = CANCEL_EXIT_CODE;
  private boolean closed;

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
    this(project, null, canBeParent, IdeModalityType.IDE, true);
  }

  protected DialogWrapper(@Nullable Project project, @Nullable Component parent, boolean canBeParent, IdeModalityType modality,
                          boolean createSouth) {
    this.createSouth = createSouth;
  }

  /** Builds the content; subclasses call it once their own fields are set. */
  protected void init() {
    JComponent center = createCenterPanel();
    if (center != null) rootPane.getContentPane().add(center);
    ((JComponent)rootPane.getContentPane()).setBorder(createContentPaneBorder());
  }

  protected abstract @Nullable JComponent createCenterPanel();

  protected @Nullable Border createContentPaneBorder() {
    return BorderFactory.createEmptyBorder(8, 12, 8, 12);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /** There is no window to decorate. */
  public void setUndecorated(boolean undecorated) {
  }

  public JRootPane getRootPane() {
    return rootPane;
  }

  /** There is no window without a display: the root pane stands in for it. */
  public Component getWindow() {
    return rootPane;
  }

  protected Action getCancelAction() {
    return cancelAction;
  }

  /** What keeps OK from closing the dialog, or null. */
  protected @Nullable ValidationInfo doValidate() {
    return null;
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void close(int exitCode) {
    this.exitCode = exitCode;
    closed = true;
  }

  public boolean showAndGet() {
    show();
    return exitCode == OK_EXIT_CODE;
  }

  /** Prints the dialog, fills it in and answers it: OK (the default button, or OK once the form validates) or cancel. */
  public void show() {
    closed = false;
    String name = title.isEmpty() ? getClass().getSimpleName() : title;
    PluginHost.show("dialog", name);
    FormsKt.showForm(rootPane.getContentPane());
    if (createSouth) PluginHost.show("form", "buttons: " + okAction.getValue(Action.NAME) + ", " + getCancelAction().getValue(Action.NAME));
    FormsKt.fillForm(rootPane.getContentPane(), PluginHost.current.getDialogInput());
    if ("ok".equals(PluginHost.current.nextDialogAnswer())) {
      ValidationInfo refusal;
      if (!createSouth && rootPane.getDefaultButton() != null) rootPane.getDefaultButton().doClick(0);
      else if ((refusal = doValidate()) != null) PluginHost.show("dialog", name + ": OK refused, " + refusal.getMessage());
      else okAction.actionPerformed(null);
    }
    if (!closed) getCancelAction().actionPerformed(null);
    PluginHost.show("dialog", name + ": " + (exitCode == OK_EXIT_CODE ? "OK" : "cancel"));
  }
}
