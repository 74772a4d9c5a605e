/*
 * Exposes one shared icon, loaded from a bundled SVG resource through IconManager when the class
 * is first initialized.
 */
package com.intellij.clion.radler.clangFormat.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ClionRadlerClangFormatIcons {
  public static final @NotNull Icon ImportClangFormat = load("icons/expui/importClangFormat.svg", 225140577, 2);

  /**
   * Looks up the path with this class's own class loader and passes cacheKey and flags to
   * IconManager unchanged.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path,
                                                        ClionRadlerClangFormatIcons.class.getClassLoader(), cacheKey,
                                                        flags);
  }
}
