@file:JvmName("CMakeProjectTestFixtureCidrWorkspaceCustomizerKt")

package com.intellij.clion.testFramework.nolang.junit5.cmake

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/**
 * Shared limit for waiting on CMake reloads, also used when a fixture project closes.
 */
val cmakeReloadTimeout: Duration = 5.minutes
