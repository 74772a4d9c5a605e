/*
 * Holds one named configuration's settings: include paths, defines, compiler path and arguments, C
 * and C++ standards, framework paths and forced includes. Every field except name defaults to an
 * empty list, null or false, so a configuration can be built from its name alone.
 */
package com.intellij.clion.openfolder.workspace

data class CCppPropertiesConfiguration(val name: String,
                                       val merge: Boolean = false,

                                       val includePath: List<String> = emptyList(),
                                       val defines: List<String> = emptyList(),
                                       val compilerPath: String? = null,
                                       val compilerArgs: List<String> = emptyList(),
                                       val cStandard: String? = null,
                                       val cppStandard: String? = null,

                                       val macFrameworkPath: List<String> = emptyList(),
                                       val forcedInclude: List<String> = emptyList())
