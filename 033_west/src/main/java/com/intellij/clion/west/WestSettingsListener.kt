package com.intellij.clion.west

import com.intellij.clion.west.settings.WestSettings
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.project.CidrRootConfiguration
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private class WestSettingsListener(
    private val project: Project,
    private val coroutineScope: CoroutineScope
) : WestSettings.Listener {
    // Serializes handling of state changes that arrive at (almost) the same time.
    private val lock = Mutex()

    override fun onStateChanged(oldState: WestSettings.State, newState: WestSettings.State) {
        coroutineScope.launch(Dispatchers.Default) {
            // Each change runs in its own coroutine, so without this lock two quick edits could
            // interleave their root updates, profile writes and reloads.
            lock.withLock {
                val buildDirChanged = oldState.buildDir != newState.buildDir
                val toolchainChanged = oldState.toolchainName != newState.toolchainName
                val sysbuildEnabled = !oldState.buildOptions.isSysbuild && newState.buildOptions.isSysbuild
                val sysbuildDisabled = oldState.buildOptions.isSysbuild && !newState.buildOptions.isSysbuild
                val workspace = CMakeWorkspace.getInstance(project)

                var cleanBuildDirectory = false

                // Switching sysbuild on or off, or moving the build directory while sysbuild is
                // on, changes the directory layout, so the old output is discarded and the exclude
                // root is moved.
                if (sysbuildEnabled || sysbuildDisabled || (newState.buildOptions.isSysbuild && buildDirChanged)) {
                    cleanBuildDirectory = true

                    val cidrRootConfig = CidrRootConfiguration.getInstance(project)
                    // Project roots may only be changed inside a write action on the UI thread.
                    edtWriteAction {
                        val oldBuildDirRoot = workspace.projectPath.resolve(oldState.buildDir).toFile()
                        cidrRootConfig.removeRoot(oldBuildDirRoot)

                        val newBuildDir = workspace.projectPath.resolve(newState.buildDir).toFile()
                        cidrRootConfig.addExcludeRoot(newBuildDir)
                    }
                }

                // The profile update is scheduled before the build directory is cleaned.
                updateWestProfile(project) {
                    if (newState.buildOptions != null && newState.buildOptions.isSysbuild) {
                        val profileName = workspace.projectPath.fileName.toString()
                        // With sysbuild the CMake generation directory is a subdirectory named
                        // after the project folder, for example "build/app" for a project at
                        // ".../app" with buildDir "build".
                        it.withGenerationDir(File(newState.buildDir, profileName))
                    } else {
                        it.withGenerationDir(File(newState.buildDir))
                    }.run {
                        if (toolchainChanged) withToolchainName(newState.toolchainName) else this
                    }
                }

                val boardChanged = oldState.boardName != newState.boardName

                // A board change also invalidates existing build output even when the directory
                // layout is unchanged.
                if (cleanBuildDirectory || boardChanged) {
                    cleanWestBuildDirectory(project)
                }

                val executableModified = oldState.westExecutable != newState.westExecutable
                val buildOptionsModified = oldState.buildOptions != newState.buildOptions
                // A toolchain change clears the CMake cache; the other changes only force a reload
                // that keeps it.
                if (toolchainChanged) {
                    workspace.scheduleReload(CMakeWorkspaceReloadTask.clearCache())
                } else if (executableModified || boardChanged || buildDirChanged || buildOptionsModified) {
                    workspace.scheduleReload(CMakeWorkspaceReloadTask.force())
                }

                // Listeners are notified after every state change, even when nothing was reloaded.
                project.messageBus.syncPublisher(WestProjectListener.TOPIC).westProfileUpdated()
            }
        }
    }
}
