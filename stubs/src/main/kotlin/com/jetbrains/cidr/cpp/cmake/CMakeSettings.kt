// Stand-in of the host platform: a project's CMake profiles, kept in the options file: `cmake.profiles` (names,
// default `Debug`) and `cmake.profile.<name>.buildType` (default the name), `.generationOptions`, `.generationDir`,
// `.toolchainName`, `.enabled` (default true).
package com.jetbrains.cidr.cpp.cmake

import com.intellij.idea.PluginHost
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import java.io.File

class CMakeSettings {
  /** A profile; a null [generationDir] means `cmake-build-<name>` in the project folder; a relative one lies in it. */
  data class Profile(val name: String = "", val buildType: String? = null, val generationOptions: String? = null,
                     val generationDir: File? = null, val toolchainName: String? = null, val enabled: Boolean = true) {
    fun withName(name: String): Profile = copy(name = name)
    fun withToolchainName(toolchainName: String?): Profile = copy(toolchainName = toolchainName)
    fun withGenerationDir(generationDir: File?): Profile = copy(generationDir = generationDir)
    fun withEnabled(enabled: Boolean): Profile = copy(enabled = enabled)
  }

  @Volatile
  var profiles: List<Profile> = PluginHost.current.options.let { options ->
    options.list("cmake.profiles").ifEmpty { listOf("Debug") }.map { name ->
      val key = "cmake.profile.$name"
      Profile(name, options["$key.buildType"] ?: name, options["$key.generationOptions"], options["$key.generationDir"]?.let(::File),
              options["$key.toolchainName"], options["$key.enabled"]?.toBoolean() ?: true)
    }
  }
    private set

  val activeProfiles: List<Profile> get() = profiles.filter { it.enabled }

  /** Replaces the profiles and keeps them in the options file. */
  fun setProfiles(profiles: List<Profile>, notify: Boolean) {
    val options = PluginHost.current.options
    for (old in this.profiles) listOf("buildType", "generationOptions", "generationDir", "toolchainName", "enabled").forEach { options["cmake.profile.${old.name}.$it"] = null }
    this.profiles = profiles
    options["cmake.profiles"] = profiles.joinToString(",") { it.name }
    for (p in profiles) {
      val key = "cmake.profile.${p.name}"
      options["$key.buildType"] = p.buildType ?: ""
      options["$key.generationOptions"] = p.generationOptions
      options["$key.generationDir"] = p.generationDir?.path
      options["$key.toolchainName"] = p.toolchainName
      options["$key.enabled"] = p.enabled.toString()
    }
    PluginHost.show("cmake", "profiles: " + profiles.joinToString { "${it.name}${if (it.enabled) "" else " (disabled)"}${it.generationDir?.let { d -> " -> $d" } ?: ""}" })
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeSettings = project.getService(CMakeSettings::class.java)

    suspend fun getInstanceAsync(project: Project): CMakeSettings = project.serviceAsync()
  }
}
