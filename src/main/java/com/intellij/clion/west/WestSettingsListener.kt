/*
 * Reacts to a West settings change by comparing the old and new state and deciding what to redo.
 * The steps run in a fixed order: adjust the project roots, clean the build directory, rewrite the
 * West CMake profile, schedule a CMake reload, then notify West project listeners. Each change is
 * handled in a coroutine on the default dispatcher. A shared mutex lets one change finish all its
 * steps before the next one starts.
 */
package com.intellij.clion.west

import com.intellij.clion.west.settings.WestSettings
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.project.CidrRootConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private class WestSettingsListener(
  private val project: Project,
  private val coroutineScope: CoroutineScope,
) : WestSettings.Listener {
  /**
   * Serializes the handlers launched by onStateChanged, so the root edits, cleaning and reloads of
   * two quick changes do not interleave.
   */
  private val lock = Mutex()

  override fun onStateChanged(oldState: WestSettings.State, newState: WestSettings.State) {
    // Returns at once; all the work happens later in the launched coroutine.
    coroutineScope.launch(Dispatchers.Default) {
      lock.withLock {
        val isBuildDirChanged = oldState.buildDir != newState.buildDir
        val isToolchainNameChanged = oldState.toolchainName != newState.toolchainName
        val wasSysbuild = isSysbuild(oldState.buildOptions)
        val isSysbuild = isSysbuild(newState.buildOptions)
        // Only a flip counts, so sysbuild staying on, for example, leaves both flags false.
        val isSysbuildEnabled = !wasSysbuild && isSysbuild
        val isSysbuildDisabled = wasSysbuild && !isSysbuild
        val cmakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
        val shouldCleanBuildDirectory: Boolean
        // Toggling sysbuild changes the build directory layout, and a moved build dir needs new
        // roots, with sysbuild on or off.
        if (isSysbuildEnabled || isSysbuildDisabled || isBuildDirChanged) {
          shouldCleanBuildDirectory = true
          val cidrRootConfiguration = CidrRootConfiguration.getInstanceAsync(project)

          // Root changes need a write action on the EDT; both paths are resolved against the CMake
          // project path.
          edtWriteAction {
            cidrRootConfiguration.removeRoot(cmakeWorkspace.projectPath.resolve(oldState.buildDir).toFile())
            cidrRootConfiguration.addExcludeRoot(cmakeWorkspace.projectPath.resolve(newState.buildDir).toFile())
          }
        }
        else {
          shouldCleanBuildDirectory = false
        }

        val isBoardChanged = oldState.boardName != newState.boardName
        // A board change also cleans the directory but leaves the roots alone.
        if (shouldCleanBuildDirectory || isBoardChanged) {
          cleanWestBuildDirectory(project)
        }

        // The generation dir is rewritten on every change, but the toolchain name only when it
        // differs.
        updateWestProfile(project) { profile ->
          var result = profile.withWestGenerationDir(
            project,
            newState.buildOptions,
            newState.buildDir,
            cmakeWorkspace.projectPath.fileName.toString()
          )
          if (isToolchainNameChanged) {
            result = result.withToolchainName(newState.toolchainName)
          }
          result
        }

        val isExecutableModified = oldState.westExecutable != newState.westExecutable
        val isBuildOptionsModified = oldState.buildOptions != newState.buildOptions
        val isPreferToolchainCMakeModified = oldState.preferToolchainCMake != newState.preferToolchainCMake

        // A toolchain change clears the CMake cache, which takes priority over the forced reload
        // used for the other changes.
        if (isToolchainNameChanged) {
          cmakeWorkspace.scheduleReload(CMakeWorkspaceReloadTask.clearCache())
        }
        else if (isExecutableModified
                 || isBoardChanged
                 || isBuildDirChanged
                 || isBuildOptionsModified
                 || isPreferToolchainCMakeModified) {
          cmakeWorkspace.scheduleReload(CMakeWorkspaceReloadTask.force())
        }
        // Published even when no reload was scheduled.
        project.messageBus.syncPublisher(WestProjectListener.TOPIC).westProfileUpdated()
      }
    }
  }
}
