/*
 * Names the boolean flags that record which c_cpp_properties JSON fields a parsed file uses.
 */
package com.intellij.clion.openfolder.fus

enum class CCppPropertiesUsedField(val eventLogValue: String) {
  ENV("has_env"),
  CONFIGURATIONS("has_configurations"),
  COMPILER_PATH("has_compilerPath"),
  COMPILER_ARGS("has_compilerArgs"),
  INTELLI_SENSE_MODE("has_intelliSenseMode"),
  INCLUDE_PATH("has_includePath"),
  DEFINES("has_defines"),
  C_STANDARD("has_cStandard"),
  CPP_STANDARD("has_cppStandard"),
  /**
   * Set only when mergeConfigurations is true in some configuration, not merely when it is
   * present.
   */
  MERGE_CONFIGURATIONS("has_mergeConfigurations"),
  FORCED_INCLUDE("has_forcedInclude"),
  COMPILE_COMMANDS("has_compileCommands"),
  DOT_CONFIG("has_dotConfig"),
  CUSTOM_CONFIGURATION_VARIABLES("has_customConfigurationVariables"),
  BROWSE("has_browse"),
  RECURSIVE_INCLUDES("has_recursiveIncludes"),
  MAC_FRAMEWORK_PATH("has_macFrameworkPath");
}
