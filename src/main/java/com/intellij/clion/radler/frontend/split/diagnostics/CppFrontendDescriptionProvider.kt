/*
 * One constant names the C++ engine and is shared by the About and feedback providers.
 */
package com.intellij.clion.radler.frontend.split.diagnostics

internal const val currentRemoteEngineDescription = "C++ engine: Nova"
