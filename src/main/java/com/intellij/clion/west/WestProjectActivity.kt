/*
 * Replaces the CMake profile found by findWestProfile with its transformed copy and writes the
 * whole profile list back to the settings.
 */
package com.intellij.clion.west

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

internal suspend fun updateWestProfile(project: Project, transform: suspend (CMakeSettings.Profile) -> CMakeSettings.Profile) {
  val settings = CMakeSettings.getInstanceAsync(project)
  val profile = settings.findWestProfile()
  // Only a profile equal to the found West profile goes through transform; all others keep their
  // place.
  val profiles = settings.profiles.map { if (it == profile) transform(it) else it }
  settings.setProfiles(profiles, false)
}
