/*
 * Packs a C/C++ configuration name and a merging configuration id into one resolve-configuration
 * id string, and parses such a string back.
 */
package com.intellij.clion.openfolder.workspace

import org.jetbrains.annotations.VisibleForTesting

@VisibleForTesting
data class ResolveConfigurationId(
  val cCppConfigurationName: String,
  val mergingConfigurationId: String = "") {
  fun compose() = "CCppPropertiesWorkspaceModel:{${cCppConfigurationName}}+{${mergingConfigurationId}}"

  companion object {
    /**
     * The first group is greedy, so the split happens at the last "}+{"; for example
     * "CCppPropertiesWorkspaceModel:{Debug}+{}" yields ("Debug", ""), and any string not of this
     * shape yields null.
     */
    private val RESOLVE_CONFIG_REGEX = Regex("^CCppPropertiesWorkspaceModel:\\{(.*)}\\+\\{(.*)}$")
    fun decompose(cCppOCResolveConfigurationId: String): ResolveConfigurationId? =
      RESOLVE_CONFIG_REGEX.matchEntire(cCppOCResolveConfigurationId)?.destructured?.let { (cCppConfigName, configId) ->
        ResolveConfigurationId(cCppConfigName, configId)
      }
  }
}
