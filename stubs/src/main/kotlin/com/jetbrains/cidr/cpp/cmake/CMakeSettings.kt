// Stand-in of the host platform: a project's CMake profiles, read from the options file: `cmake.profiles` (names,
// default `Debug`) and `cmake.profile.<name>.buildType` (default the name), `.generationOptions`, `.generationDir`.
package com.jetbrains.cidr.cpp.cmake

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import java.io.File

class CMakeSettings {
  /** A profile; a null [generationDir] means `cmake-build-<name>` in the project folder; a relative one lies in it. */
  data class Profile(val name: String, val buildType: String?, val generationOptions: String?, val generationDir: File?)

  val profiles: List<Profile> = PluginHost.current.options.let { options ->
    options.list("cmake.profiles").ifEmpty { listOf("Debug") }.map { name ->
      val key = "cmake.profile.$name"
      Profile(name, options["$key.buildType"] ?: name, options["$key.generationOptions"], options["$key.generationDir"]?.let(::File))
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeSettings = project.getService(CMakeSettings::class.java)
  }
}
