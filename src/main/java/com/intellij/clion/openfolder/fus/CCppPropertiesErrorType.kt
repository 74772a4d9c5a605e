/*
 * Gives each kind of c_cpp_properties problem the name of the boolean flag it sets in usage
 * statistics.
 */
package com.intellij.clion.openfolder.fus

enum class CCppPropertiesErrorType(val eventLogValue: String) {
  /**
   * The log values of this entry and TOOLCHAIN_CREATION_FAILED name the success case, so the
   * collector negates them.
   */
  PARSING_FAILED("CCppPropertiesParsingSuccess"),
  RELATIVE_COMPILER_PATH("RelativeCompilerPathSpecification"),
  TOOLCHAIN_CREATION_FAILED("ToolchainCreationSuccess"),
  UNSUPPORTED_REMOTE_DEFAULT_TOOLCHAIN("UnsupportedRemoteToolchainForStandaloneCCppProperties"),
  COMPILER_INFO("CompilerInfoProblem"),
  LIMITED_REMOTE_TOOLCHAIN_FUNCTIONALITY("LimitedRemoteToolchainFunctionality"),
  MAC_FRAMEWORK_USAGE_WITH_INCORRECT_TOOLCHAIN("MacFrameworkUsageWithIncorrectToolchain"),
  RECURSIVE_INCLUDE_PATH_LIMIT_EXCEEDED("RecursiveIncludePathLimitExceeded")
}
