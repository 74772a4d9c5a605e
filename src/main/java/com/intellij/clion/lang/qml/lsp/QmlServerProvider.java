/*
 * Starts a QML language server when a QML file opens, but only if the QML settings report the
 * server as enabled and present for the current Qt profile. The server descriptor needs two paths:
 * the server executable and the CMake generation directory of the selected build profile. If
 * either path resolves to empty, no server is started.
 */
package com.intellij.clion.lang.qml.lsp;

import com.intellij.lang.qml.QmlFileType;
import com.intellij.lang.qml.settings.QmlConfigurable;
import com.intellij.lang.qml.settings.QmlSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.lsp.api.LspServer;
import com.intellij.platform.lsp.api.LspServerDescriptor;
import com.intellij.platform.lsp.api.LspServerSupportProvider;
import com.intellij.platform.lsp.api.lsWidget.LspServerWidgetItem;
import com.intellij.qml.common.icons.QmlCommonIcons;
import com.intellij.qt.common.settings.QtSettings;
import com.intellij.util.PathUtil;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration;
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class QmlServerProvider implements LspServerSupportProvider {

  @Override
  public void fileOpened(@NotNull Project project, @NotNull VirtualFile file, @NotNull LspServerStarter serverStarter) {
    // Comparing by identity works because the QML file type is a single shared instance.
    if (file.getFileType() == QmlFileType.INSTANCE) {
      LspServerDescriptor descriptor = createDescriptor(project);
      if (descriptor != null) {
        serverStarter.ensureServerStarted(descriptor);
      }
    }
  }

  @Override
  public @NotNull LspServerWidgetItem createLspServerWidgetItem(@NotNull LspServer lspServer, @Nullable VirtualFile currentFile) {
    return new LspServerWidgetItem(lspServer, currentFile, QmlCommonIcons.Qml, QmlConfigurable.class);
  }

  @Nullable
  public static LspServerDescriptor createDescriptor(@NotNull Project project) {
    QtSettings generalSettings = QtSettings.getInstance(project);
    QmlSettings qmlSettings = QmlSettings.getInstance(project);
    if (!qmlSettings.isQmlLSEnabledAndExists(generalSettings.getCurrentProfile())) {
      return null;
    }
    String execPath = qmlSettings.findQmlLanguageServerPath();
    // getBuildPath returns an empty string for every failure, so the emptiness check below also
    // covers an uninitialized CMake workspace or a missing profile.
    String buildDir = PathUtil.toSystemDependentName(getBuildPath(project));
    if (StringUtil.isNotEmpty(execPath) && StringUtil.isNotEmpty(buildDir)) {
      return new QmlServerDescriptor(project, execPath, buildDir);
    }
    return null;
  }

  @NotNull
  private static String getBuildPath(@NotNull Project project) {
    @NotNull CMakeWorkspace cmakeWorkspace = CMakeWorkspace.getInstance(project);
    if (!cmakeWorkspace.isInitialized()) {
      return "";
    }

    // The selected build profile is read inside a read action, and an empty name stands for no
    // selection.
    String curProfileName = ApplicationManager.getApplication().runReadAction((Computable<String>)() -> {
          @Nullable CMakeBuildProfileExecutionTarget buildProfile =
            CMakeAppRunConfiguration.getSelectedBuildProfile(project);
          if (buildProfile != null) {
            return buildProfile.getProfileName();
          }
          return "";
        }
    );
    if (curProfileName.isEmpty()) {
      return "";
    }
    final CMakeProfileInfo profileInfo = cmakeWorkspace.getCMakeProfileInfoByName(curProfileName);
    return profileInfo == null ? "" : PathUtil.toSystemDependentName(profileInfo.getGenerationDir().getPath());
  }

}
