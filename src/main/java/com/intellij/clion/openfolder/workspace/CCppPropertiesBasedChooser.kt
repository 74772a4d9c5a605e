/*
 * When the c_cpp_properties integration is on, a configuration picked by another means is swapped
 * for its variant from CCppPropertiesService. Both methods follow the same path: pick a base
 * configuration, look up its variant, and keep the variant only if it is among the candidates. Any
 * missing step yields null.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.clion.openfolder.CCppPropertiesOptions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurationChooser
import com.jetbrains.cidr.lang.workspace.selectSuitableResolveConfiguration

/**
 * A [OCResolveConfigurationChooser] that lets the other choosers pick a configuration first
 * and then returns its c_cpp_properties variant, if there is one among the given configurations.
 */
class CCppPropertiesBasedChooser : OCResolveConfigurationChooser {
  override fun selectPreselectedResolveConfiguration(project: Project,
                                                     configurations: List<OCResolveConfiguration>): OCResolveConfiguration? {
    if (!CCppPropertiesOptions.integrationEnabled) return null
    // Skipping this class stops it from calling itself. The first non-null answer from the other
    // choosers wins, so extension order decides the base.
    val originalConfiguration = OCResolveConfigurationChooser.EP_NAME.extensionList
                                  .filter { it !is CCppPropertiesBasedChooser }
                                  .firstNotNullOfOrNull { it.selectPreselectedResolveConfiguration(project, configurations) }
                                ?: return null
    val variant = project.service<CCppPropertiesService>().findCCppPropertiesVariant(originalConfiguration) ?: return null
    // A variant outside the given list is rejected, so the result is always one of the candidates
    // or null.
    return variant.takeIf { it in configurations }
  }

  /**
   * Unlike the override, this takes any Collection and gets its base from the top-level
   * selectSuitableResolveConfiguration rather than from the other extensions.
   */
  fun selectSuitableResolveConfiguration(project: Project, configurations: Collection<OCResolveConfiguration>): OCResolveConfiguration? {
    if (!CCppPropertiesOptions.integrationEnabled) return null
    val config = selectSuitableResolveConfiguration(configurations) ?: return null
    val variant = project.service<CCppPropertiesService>().findCCppPropertiesVariant(config) ?: return null
    return variant.takeIf { it in configurations }
  }
}
