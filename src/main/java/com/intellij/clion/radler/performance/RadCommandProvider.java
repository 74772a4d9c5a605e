/*
 * Gives the performance plugin two script commands, each keyed by its percent-prefixed name and
 * built through a constructor reference.
 */
package com.intellij.clion.radler.performance;

import com.jetbrains.performancePlugin.CommandProvider;
import com.jetbrains.performancePlugin.CreateCommand;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class RadCommandProvider implements CommandProvider {
  @Override
  public @NotNull Map<String, CreateCommand> getCommands () {
    // Map.of returns an unmodifiable map and throws if a name repeats.
    return Map.of(
      "%waitForSymbols", RadWaitForSymbolsCommand::new,
      "%captureIndexingMetrics", RadCaptureIndexingMetricsCommand::new
    );
  }
}
