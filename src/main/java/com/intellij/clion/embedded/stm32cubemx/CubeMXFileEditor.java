/*
 * Shows an .ioc file as a read-only panel instead of a text editor: a line with the configured
 * MCU, a link that opens the file in STM32CubeMX, and a status line with an icon. The constructor
 * builds the panel and subscribes to CubeMXManager.TOPIC on the project message bus. The
 * subscription lasts as long as the editor, and each notification rewrites the labels and the
 * link. It also applies the current status once, so the labels, which start empty, are filled
 * before the first notification. The wrapped component supplies the project, file and editor to
 * actions run from inside it.
 */
package com.intellij.clion.embedded.stm32cubemx;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.execution.ui.EmbeddedMessages;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.impl.IdeBackgroundUtil;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeMXFileEditor extends UserDataHolderBase implements FileEditor, DumbAware, CubeMXManager.CubeStatusListener {

  public static final JBFont FONT = JBUI.Fonts.label(16);
  private final @NotNull VirtualFile myFile;
  private final JComponent myComponent;
  private final ActionLink myRunStm32CubeMX;

  private final JBLabel myStatusLabel;
  private final JBLabel mcuLabel;
  private final Project myProject;

  public CubeMXFileEditor(@NotNull Project project, @NotNull VirtualFile file) {
    myFile = file;

    // Only rows 0 to 5 are filled. One constraints object is reused, and its row is advanced after
    // each add, so every component gets its own row: spacer, MCU line, link, status, then two
    // spacers. Spacers use vertical size policy 4 and content rows use 0.
    GridLayoutManager layout = new GridLayoutManager(7, 1);
    GridConstraints cs = new GridConstraints();

    cs.setAnchor(1);
    cs.setRow(0);
    myProject = project;

    JBPanel<?> panel = new JBPanel<>(layout).withBorder(BorderFactory.createEmptyBorder(80, 0, 0, 0));

    // The link text starts empty and is set by cubeMxStatusUpdated, which also disables the link
    // while the utility runs.
    myRunStm32CubeMX = standardFont(new ActionLink("", (ActionListener)e -> RunStm32CubeMXAction.openFile(project, myFile)));
    myRunStm32CubeMX.setName("runStm32CubeMXLink");

    ActionLink openHelp = standardFont(new ActionLink("", (ActionListener)e -> EmbeddedMessages.openHelp()));
    openHelp.setContextHelpIcon();

    myStatusLabel = standardFont(new JBLabel(""));
    myStatusLabel.setName("statusLabel");

    mcuLabel = standardFont(new JBLabel(""));
    mcuLabel.setName("mcuLabel");

    cs.setVSizePolicy(4);
    panel.add(new Spacer(), cs);
    panel.setFocusable(true);
    cs.setVSizePolicy(0);
    cs.setRow(cs.getRow()+1);
    JBPanel<?> mcuPanel = new JBPanel<>(new FlowLayout()).andTransparent();
    mcuPanel.add(mcuLabel);
    mcuPanel.add(ContextHelpLabel.createWithLink(null, EmbeddedBundle.message("cube.mx.open.external.editor"),
                                                 EmbeddedBundle.message("cube.mx.more.information.link"),
                                                 EmbeddedMessages::openHelp));
    panel.add(mcuPanel, cs);
    cs.setRow(cs.getRow()+1);

    panel.add(myRunStm32CubeMX, cs);
    cs.setRow(cs.getRow()+1);
    panel.add(myStatusLabel, cs);
    cs.setRow(cs.getRow()+1);

    cs.setVSizePolicy(4);
    panel.add(new Spacer(), cs);
    cs.setRow(cs.getRow()+1);
    panel.add(new Spacer(), cs);

    panel.setBackground(JBColor.namedColor("Editor.background", IdeBackgroundUtil.getIdeBackgroundColor()));

    CubeMXManager cubeMXManager = project.getService(CubeMXManager.class);
    // This asks the manager to re-check the project before the editor subscribes and reads the
    // status.
    cubeMXManager.notifyPossibleCubeMXChanges();

    // connect(this) ties the subscription to this editor's disposal, so updates stop once the
    // editor is disposed.
    project.getMessageBus().connect(this).subscribe(CubeMXManager.TOPIC, this);
    // This applies the current status at once; otherwise the labels would stay blank until the
    // first TOPIC message.
    cubeMxStatusUpdated(project.getService(CubeMXManager.class));

    // Project, file and editor are supplied as data keys so that actions invoked with focus in
    // this panel resolve the right context.
    myComponent = UiDataProvider.wrapComponent(panel, sink -> {
      sink.set(CommonDataKeys.PROJECT, myProject);
      sink.set(CommonDataKeys.VIRTUAL_FILE, myFile);
      sink.set(PlatformCoreDataKeys.FILE_EDITOR, CubeMXFileEditor.this);
    });
  }

  private static <T extends Component> T standardFont(T component) {
    component.setFont(FONT);
    return component;
  }

  public @NotNull JComponent getComponent() { return myComponent; }

  public @Nullable JComponent getPreferredFocusedComponent() { return myRunStm32CubeMX; }

  public @NotNull @NlsSafe String getName() { return "IOC"; }

  /**
   * The editor has no editable state, so state restore, modification tracking and property
   * listeners are all no-ops.
   */
  public void setState(@NotNull FileEditorState state) { }

  public boolean isModified() { return false; }

  public boolean isValid() { return true; }

  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) { }

  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) { }

  @Override
  public void dispose() { }

  @Override
  public @NotNull VirtualFile getFile() { return myFile; }

  @Override
  public void cubeMxStatusUpdated(@NotNull CubeMXManager manager) {
    CubeMXManager.CubeStatus status = manager.getStatus();
    final String mcu = manager.getTargetMCU();
    if (mcu != null) {
      mcuLabel.setText(EmbeddedBundle.message("mcu.is.configured", mcu));
    }
    else {
      mcuLabel.setText(EmbeddedBundle.message("no.mcu.configured"));
    }
    switch (status) {
      case BROKEN:
        myStatusLabel.setIcon(AllIcons.General.BalloonError);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.invalid.file.content"));
        break;
      case WRONG_TARGET:
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.wrong.ide"));
        break;
      case REQUIRES_GENERATION:
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.project.sources.not.generated"));
        break;
      case OUTDATED:
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.project.sources.outdated"));
        break;
      case OK:
      case NOT_CONVERTIBLE:
        myStatusLabel.setIcon(null);
        myStatusLabel.setText("");
        break;
    }
    // While the external utility is running, the link is disabled and its text switches to the
    // opened message, so the file can't be launched twice.
    boolean active = !manager.isUtilityRunning();
    myRunStm32CubeMX.setEnabled(active);
    myRunStm32CubeMX.setText(active ? EmbeddedBundle.message("cube.mx.editor.open") : EmbeddedBundle.message("cube.mx.editor.opened"));
  }
}
