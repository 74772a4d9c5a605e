/*
 * Registers .ioc files as a read-only, non-binary file type named "ioc" with its own icon, exposed
 * through the single INSTANCE. Content is always decoded as US-ASCII.
 */
package com.intellij.clion.embedded.stm32cubemx;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CubeMXFileType implements FileType {
  public static final CubeMXFileType INSTANCE = new CubeMXFileType();
  public static final String EXTENSION = "ioc";

  private CubeMXFileType() { }

  @Override
  public @NotNull String getName() {
    return EXTENSION;
  }

  @Override
  public @NotNull String getDescription() {
    return EmbeddedBundle.message("filetype.stm32cubemx.project.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return ClionEmbeddedCoreIcons.IOCFileType;
  }

  @Override
  public boolean isBinary() {
    return false;
  }

  @Override
  public boolean isReadOnly() {
    // Returning true marks these files read-only in the IDE, which fits the file editor that only
    // shows status and launches the external tool.
    return true;
  }

  @Override
  public String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
    return StandardCharsets.US_ASCII.name();
  }
}
