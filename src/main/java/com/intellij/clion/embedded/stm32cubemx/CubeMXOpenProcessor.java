/*
 * Lets the IDE open an STM32CubeMX .ioc file as a project. The file's parent directory is opened
 * or imported as the project; later, on the UI thread, the .ioc file is opened in an editor and
 * the ST-Link debug server is injected.
 */
package com.intellij.clion.embedded.stm32cubemx;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.projectImport.ProjectOpenProcessor;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CubeMXOpenProcessor extends ProjectOpenProcessor {

    @Override
    public @NotNull String getName() {
        return EmbeddedBundle.message("stm32cubemx");
    }

    @Override
    public @Nullable Icon getIcon() {
        return ClionEmbeddedCoreIcons.IOCFileType;
    }

    @Override
    public boolean canOpenProject(@NotNull VirtualFile file) {
        // Decides by file name extension alone, without reading the file's content.
        return FileUtilRt.extensionEquals(file.getName(), "ioc");
    }

    @Override
    public @Nullable Project doOpenProject(@NotNull VirtualFile virtualFile, @Nullable Project projectToClose, boolean forceOpenInNewFrame) {
        // The .ioc file's parent directory, not the file itself, becomes the project.
        Project project = ProjectUtil.openOrImport(virtualFile.getParent().getPath(), projectToClose, forceOpenInNewFrame);

        if (project != null) {
            // Deferred to a later UI event, so the project may already be disposed by then; hence
            // the check.
            ApplicationManager.getApplication().invokeLater(() -> {
                if (!project.isDisposed()) {
                    OpenFileDescriptor descriptor = new OpenFileDescriptor(project, virtualFile);
                    FileEditorManager.getInstance(project).openEditor(descriptor, true);
                    STLinkDebugServerInjectorKt.injectDebugServer(project);
                }
            });
        }

        // Null when opening failed; in that case no editor or debug server work is queued.
        return project;
    }
}
