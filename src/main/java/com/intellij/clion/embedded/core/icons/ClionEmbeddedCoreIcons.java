/*
 * Holds the embedded plugin's icons as constants, each created once when the class initialises.
 * Every icon goes through one loader that passes both a new-UI path and a classic path, together
 * with a cache key and flags, to IconManager.
 */
package com.intellij.clion.embedded.core.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ClionEmbeddedCoreIcons {

  @NotNull
  public static final Icon CustomGdbRunConfiguration = load("icons/expui/customGdbRunConfiguration.svg", "icons/CustomGdbRunConfiguration.svg", 117359429, 0);
  @NotNull
  public static final Icon IOCFileType = load("icons/expui/IOCFileType.svg", "icons/IOCFileType.svg", 2001063312, 0);
  @NotNull
  public static final Icon OcdRunConfiguration = load("icons/expui/ocdRunConfiguration.svg", "icons/OcdRunConfiguration.svg", 2077555336, 0);
  @NotNull
  public static final Icon PeripheralView = load("icons/expui/peripheralView.svg", "icons/peripheralView.svg", -1948395108, 0);
  @NotNull
  public static final Icon ResetMcu = load("icons/expui/resetMcu.svg", "icons/ResetMcu.svg", -1439202999, 2);
  @NotNull
  public static final Icon STM32CubeMX = load("icons/expui/STM32CubeMX.svg", "icons/STM32CubeMX.svg", 1359448526, 0);

  /**
   * The parameters arrive as expUIPath first, but they are passed to loadRasterizedIcon with the
   * classic path first. The icons come from this class's class loader.
   */
  private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance()
      .loadRasterizedIcon(path, expUIPath, ClionEmbeddedCoreIcons.class.getClassLoader(), cacheKey, flags);
  }
}
