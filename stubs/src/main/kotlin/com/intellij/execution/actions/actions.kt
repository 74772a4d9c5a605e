// Stand-in of the host platform: configurations made from a place in the code, by the registered producers.
package com.intellij.execution.actions

import com.intellij.execution.Location
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName

class ConfigurationContext private constructor(val location: Location<*>) {
  companion object {
    fun createEmptyContextForLocation(location: Location<*>): ConfigurationContext = ConfigurationContext(location)
  }
}

class ConfigurationFromContext(val configurationSettings: RunnerAndConfigurationSettings)

/** Makes a configuration of type [T] for a context, or null; registered as `com.intellij.runConfigurationProducer`. */
abstract class RunConfigurationProducer<T : RunConfiguration> {
  abstract fun createConfigurationFromContext(context: ConfigurationContext): ConfigurationFromContext?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<RunConfigurationProducer<*>> = ExtensionPointName("com.intellij.runConfigurationProducer")
  }
}
