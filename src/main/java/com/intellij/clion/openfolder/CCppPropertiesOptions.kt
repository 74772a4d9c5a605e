/*
 * Reads two registry settings for c_cpp_properties support: whether the integration is on, and the
 * recursive include path limit. Both are read again on every access, so a changed registry value
 * shows up on the next read.
 */
package com.intellij.clion.openfolder

import com.intellij.openapi.util.registry.Registry
import org.jetbrains.annotations.VisibleForTesting

internal object CCppPropertiesOptions {
  @VisibleForTesting
  const val INTEGRATION_ENABLED_REGISTRY_KEY = "clion.c_cpp_properties.integration"
  private const val RECURSIVE_INCLUDE_PATH_LIMIT_REGISTRY_KEY = "clion.c_cpp_properties.recursive.include.path.limit"

  val integrationEnabled: Boolean
    get() = Registry.`is`(INTEGRATION_ENABLED_REGISTRY_KEY)
  val recursiveIncludePathLimit: Int
    get() = Registry.intValue(RECURSIVE_INCLUDE_PATH_LIMIT_REGISTRY_KEY)
}
