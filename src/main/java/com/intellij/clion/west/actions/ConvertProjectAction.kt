/*
 * Switches a CMake project between the plain flavor and the West flavor in either direction.
 * update picks the label, or hides the action, and actionPerformed runs convert on a background
 * coroutine. convert stops any running reload, cleans the output directories, rewrites the
 * profiles, swaps the flavor, then schedules a cache-clearing reload. The direction comes from
 * isInitializedPlainCMakeProject.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.WestProjectPathService
import com.intellij.clion.west.findWestProfile
import com.intellij.clion.west.prepareWestProfile
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.currentThreadCoroutineScope
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractCleanBuildDirsAndReloadAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.plain.isInitializedPlainCMakeProject
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConvertProjectAction : CMakeProjectAction() {

  companion object {
    internal suspend fun convert(project: Project, toolchainName: String? = null) {
      val workspace = CMakeWorkspace.getInstanceAsync(project)
      workspace.cancelActiveReload()
      val actionsProvider = CMakeProjectFlavorService.getInstanceAsync(project).flavor.projectActionsProvider
      // The cast requires the current flavor's clean action to be an
      // AbstractCleanBuildDirsAndReloadAction, or it throws ClassCastException.
      val cleanAction = actionsProvider.cleanBuildDirsAndReloadAction as AbstractCleanBuildDirsAndReloadAction
      cleanAction.cleanOutputDirectories(project)

      val settings: CMakeSettings = CMakeSettings.getInstance(project)
      // Profiles are rewritten before the flavor is replaced below, so both steps read the same
      // isInitializedPlainCMakeProject result.
      handleProjectProfiles(settings, project, toolchainName)

      val newFlavor = getNewFlavorForProject(project)
      CMakeProjectFlavorService.getInstanceAsync(project).flavor = newFlavor
      CMakeWorkspace.getInstanceAsync(project).scheduleReload(CMakeWorkspaceReloadTask.clearCache())
    }

    /**
     * A plain project becomes West; any other project becomes plain.
     */
    private fun getNewFlavorForProject(project: Project): CMakeFlavor {
      return if (isInitializedPlainCMakeProject(project))
        CMakeWestFlavor.INSTANCE
      else
        CMakePlainProjectFlavor.INSTANCE
    }

    private suspend fun handleProjectProfiles(settings: CMakeSettings, project: Project, toolchainName: String?) {
      val convertingToWest = isInitializedPlainCMakeProject(project)
      // An explicit toolchain wins; otherwise the first active profile's toolchain is used, or
      // null if there are no active profiles.
      val toolchainToUseWithWest = toolchainName
                                   ?: settings.activeProfiles.firstOrNull()?.toolchainName

      // Going to West disables every non-West profile; going back re-enables them all.
      setProfilesEnabledExceptWest(settings, !convertingToWest)
      // Looked up before prepareWestProfile runs, so it is only used when converting back to
      // plain.
      val westProfile = settings.findWestProfile()

      if (convertingToWest) {
        // The app name is the last path segment; a project at /work/blinky gives "blinky".
        val appName = CMakeWorkspace.getInstanceAsync(project).projectPath.fileName.toString()
        settings.prepareWestProfile(project, appName, toolchainToUseWithWest)
      }
      else {
        if (westProfile != null)
          // If no West profile exists, the profile list is left unchanged.
          settings.setProfiles(settings.profiles - westProfile, false)
      }
    }

    private fun setProfilesEnabledExceptWest(settings: CMakeSettings, enabled: Boolean) {
      val westProfile = settings.findWestProfile()
      val updatedProfiles = settings.profiles
        .map { if (it != westProfile) it.withEnabled(enabled) else it }
      settings.setProfiles(updatedProfiles, false)
    }

  }

  override fun update(e: AnActionEvent) {
    super.update(e)

    val project = e.project ?: return

    if (isInitializedPlainCMakeProject(project)) {
      if (WestProjectPathService.getInstance(project).westConfigParentPath != null) {
        e.presentation.setText(CLionWestBundle.message("west.actions.convert.to.west"))
      }
      else {
        // A plain project with no West config parent path cannot be converted, so the action is
        // hidden.
        e.presentation.isEnabledAndVisible = false
      }
    }
    else {
      e.presentation.setText(CLionWestBundle.message("west.actions.convert.to.cmake"))
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    currentThreadCoroutineScope().launch(Dispatchers.Default) {
      // No toolchain is passed, so the West profile takes the toolchain of the first active
      // profile.
      convert(project)
    }
  }
}
