/*
 * Describes a project-wide language server for QML files. It decides which files the server
 * handles, builds the command that launches it with verbose output and the build directory, and
 * sets which server features the IDE uses. When the server path is a Windows UNC path into a WSL
 * distribution, the command is rewritten to run inside that distribution with Linux paths. The
 * customization turns off twelve LSP features on the IDE side.
 */
package com.intellij.clion.lang.qml.lsp;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.wsl.WSLCommandLineOptions;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.lang.qml.QmlFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.lsp.api.ProjectWideLspServerDescriptor;
import com.intellij.platform.lsp.api.customization.LspCodeLensCustomizer;
import com.intellij.platform.lsp.api.customization.LspCodeLensDisabled;
import com.intellij.platform.lsp.api.customization.LspCustomization;
import com.intellij.platform.lsp.api.customization.LspDocumentHighlightsCustomizer;
import com.intellij.platform.lsp.api.customization.LspDocumentHighlightsDisabled;
import com.intellij.platform.lsp.api.customization.LspDocumentSymbolCustomizer;
import com.intellij.platform.lsp.api.customization.LspDocumentSymbolDisabled;
import com.intellij.platform.lsp.api.customization.LspFoldingRangeCustomizer;
import com.intellij.platform.lsp.api.customization.LspFoldingRangeDisabled;
import com.intellij.platform.lsp.api.customization.LspFormattingCustomizer;
import com.intellij.platform.lsp.api.customization.LspFormattingDisabled;
import com.intellij.platform.lsp.api.customization.LspHoverCustomizer;
import com.intellij.platform.lsp.api.customization.LspHoverDisabled;
import com.intellij.platform.lsp.api.customization.LspInlayHintCustomizer;
import com.intellij.platform.lsp.api.customization.LspInlayHintDisabled;
import com.intellij.platform.lsp.api.customization.LspOptimizeImportsCustomizer;
import com.intellij.platform.lsp.api.customization.LspOptimizeImportsDisabled;
import com.intellij.platform.lsp.api.customization.LspSelectionRangeCustomizer;
import com.intellij.platform.lsp.api.customization.LspSelectionRangeDisabled;
import com.intellij.platform.lsp.api.customization.LspSemanticTokensCustomizer;
import com.intellij.platform.lsp.api.customization.LspSemanticTokensDisabled;
import com.intellij.platform.lsp.api.customization.LspSignatureHelpCustomizer;
import com.intellij.platform.lsp.api.customization.LspSignatureHelpDisabled;
import com.intellij.platform.lsp.api.customization.LspWorkspaceSymbolCustomizer;
import com.intellij.platform.lsp.api.customization.LspWorkspaceSymbolDisabled;

import org.jetbrains.annotations.NotNull;

public class QmlServerDescriptor extends ProjectWideLspServerDescriptor {
  /**
   * Path to the server executable, which is either native or a WSL UNC path; createCommandLine
   * tells the two apart.
   */
  @NotNull
  private final String myQmlLSPath;
  /**
   * Directory handed to the server after -b; it is converted to a Linux path when the server runs
   * in WSL.
   */
  @NotNull
  private final String myBuildDir;

  protected QmlServerDescriptor(@NotNull Project project, 
                                @NotNull String qmlLSPath, 
                                @NotNull String buildDir) {
    // QML is the presentable name the LSP framework shows for this server.
    super(project, "QML");
    myQmlLSPath = qmlLSPath;
    myBuildDir = buildDir;
  }

  @Override
  public boolean isSupportedFile(@NotNull VirtualFile file) {
    // An exact identity check against the single QML file type instance, so files of any other
    // type are never sent to this server.
    return file.getFileType() == QmlFileType.INSTANCE;
  }

  @Override
  public @NotNull GeneralCommandLine createCommandLine() throws ExecutionException {
    // parseWindowsUncPath returns null for paths outside a WSL distribution, which sends control
    // straight to the native launch below.
    WslPath wslPath = WslPath.parseWindowsUncPath(myQmlLSPath);
    if (wslPath != null) {
      WSLDistribution distribution = wslPath.getDistribution();

      // Maps the build directory into the distribution; a null result means it has no Linux form
      // there, and the native command is used instead.
      String wslBuildDir = distribution.getWslPath(myBuildDir);
      if (wslBuildDir != null) {
        GeneralCommandLine generalCommandLine = new GeneralCommandLine(
          wslPath.getLinuxPath(),
          "-v",
          "-b", wslBuildDir);
        // Run the server inside the WSL distribution using Linux paths
        return distribution.patchCommandLine(generalCommandLine, getProject(), new WSLCommandLineOptions());
      }
    }

    // Native launch with both paths as given: the server path, then -v, then -b and the build
    // directory. It is used for non-WSL server paths and for a build directory that could not be
    // mapped.
    return new GeneralCommandLine(
      myQmlLSPath,
      "-v",
      "-b", myBuildDir);
  }

  @Override
  public @NotNull LspCustomization getLspCustomization() {
    // Each of the twelve overrides returns the matching Disabled singleton, so the IDE does not
    // use the server for that feature; features not overridden keep the defaults of
    // LspCustomization.
    return new LspCustomization() {

      @Override
      public @NotNull LspSemanticTokensCustomizer getSemanticTokensCustomizer() {
        return LspSemanticTokensDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspFormattingCustomizer getFormattingCustomizer() {
        return LspFormattingDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspOptimizeImportsCustomizer getOptimizeImportsCustomizer() {
        return LspOptimizeImportsDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspHoverCustomizer getHoverCustomizer() {
        return LspHoverDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspFoldingRangeCustomizer getFoldingRangeCustomizer() {
        return LspFoldingRangeDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspInlayHintCustomizer getInlayHintCustomizer() {
        return LspInlayHintDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspWorkspaceSymbolCustomizer getWorkspaceSymbolCustomizer() {
        return LspWorkspaceSymbolDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspDocumentSymbolCustomizer getDocumentSymbolCustomizer() {
        return LspDocumentSymbolDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspDocumentHighlightsCustomizer getDocumentHighlightsCustomizer() {
        return LspDocumentHighlightsDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspSignatureHelpCustomizer getSignatureHelpCustomizer() {
        return LspSignatureHelpDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspSelectionRangeCustomizer getSelectionRangeCustomizer() {
        return LspSelectionRangeDisabled.INSTANCE;
      }

      @Override
      public @NotNull LspCodeLensCustomizer getCodeLensCustomizer() {
        // Code lens is the last disabled feature; adding a further override here turns off one
        // more feature.
        return LspCodeLensDisabled.INSTANCE;
      }
    };
  }
}
