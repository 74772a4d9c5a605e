// Stand-in of the host platform: what can be run, and the settings a runner keeps for it.
package com.intellij.execution.configurations

interface RunProfile

interface RunnerSettings

/** A run profile that the user can configure and keep. */
interface RunConfiguration : RunProfile
