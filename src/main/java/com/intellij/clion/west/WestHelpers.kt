package com.intellij.clion.west

import com.intellij.clion.west.settings.WestEnvironmentContributor
import com.intellij.clion.west.settings.WestSettings
import com.intellij.clion.west.settings.calculateWestBuildDirPath
import com.intellij.execution.ExecutionException
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.SystemProperties
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeCoroutinesHelper
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.CMakeSettings.Profile
import com.jetbrains.cidr.cpp.cmake.MachinePath
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.toolchains.PathPolicy
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

const val WEST_DIRECTORY_NAME = ".west"
const val WEST_CONFIG_NAME = "config"

/**
 * Manually searches for west config parent directory by searching for the /.west/config structure upwards, starting from the project directory.
 *
 * @return path of the directory from which `west build` and other commands should be executed.
 */
suspend fun Project.searchForWestConfigParent(): String? = withContext(Dispatchers.IO) {
  // The walk runs in a read action on the IO dispatcher because it reads virtual file children and
  // parents; the result is the first directory upward that holds .west/config, or null.
  readAction {
    val projectDir = guessProjectDir() ?: return@readAction null

    var parentDirectory: VirtualFile = projectDir
    val homePath = SystemProperties.getUserHome()
    // At most "west.max.search.depth" directories are checked, starting with the project directory
    // itself; if that registry value is zero or less, the loop never runs and null is returned.
    for (i in 1 .. Registry.intValue("west.max.search.depth")) {
      // Lets cancellation abort the walk between directories.
      ProgressManager.checkCanceled()
      // avoid getting into home dir
      if (FileUtil.pathsEqual(parentDirectory.path, homePath))
        // Because this check comes before the config check, a .west/config directly inside the
        // home directory is never returned.
        break

      if (parentDirectory.containsWestConfigDirectory()) {
        return@readAction parentDirectory.path
      }

      // Move to the parent directory
      parentDirectory = parentDirectory.parent ?: break
    }
    // Reached when the depth limit runs out, the home directory is hit, or the filesystem root has
    // no parent.
    return@readAction null
  }
}

/**
 * True only when this file is valid and has a valid .west child directory containing a child named
 * config; config may be a file or a directory.
 */
fun VirtualFile.containsWestConfigDirectory(): Boolean {
  if (!isValid)
    return false
  val topDir = findChild(WEST_DIRECTORY_NAME)
  if (topDir != null && topDir.isValid && topDir.isDirectory) {
    return topDir.findChild(WEST_CONFIG_NAME) != null
  }

  return false
}

/**
 * The name "West" must match the lookups in findWestProfile and findWestProfileInfo; the toolchain
 * and build dir are read from the current WestSettings state.
 */
fun Project.getDefaultWestProfile(): Profile {
  val westSettings = WestSettings.getInstance(this).state
  return Profile()
    .withName("West")
    .withToolchainName(westSettings.toolchainName)
    .withGenerationDir(File(westSettings.buildDir))
}

fun CMakeSettings.findWestProfile() = profiles.find { it.name == "West" }

/**
 * Plain substring test where null gives false; "--no-sysbuild" does not match, because its dashes
 * precede "no" rather than "sysbuild".
 */
fun isSysbuild(buildOptions: String?): Boolean {
  return buildOptions?.contains("--sysbuild") ?: false
}

private fun isExplicitNoSysbuild(buildOptions: String?): Boolean {
  return buildOptions?.contains("--no-sysbuild") ?: false
}

/**
 * Reuses the environment of the already collected West profile info; if none is registered
 * (ExecutionException) or it has no environment, collects profile info for the settings profile on
 * demand and throws IllegalStateException if that fails.
 */
private suspend fun getOrCreateCppEnvironment(project: Project): CPPEnvironment {
  try {
    val existingEnv = findWestProfileInfo(project).environment
    if (existingEnv != null) return existingEnv
  }
  catch (_: ExecutionException) {
  }
  val settings = CMakeSettings.getInstanceAsync(project)
  val workspace = CMakeWorkspace.getInstanceAsync(project)
  val westProfile = checkNotNull(settings.findWestProfile()) { "Failed to create west profile" }
  val profileInfos = CMakeProfileInfo.collect(project, listOf(westProfile), false, workspace)
  return profileInfos.firstOrNull()?.environment ?: error("Failed to retrieve env from west profile")
}

/**
 * Each call obtains an environment and runs west help, so this can be slow; output containing
 * "ncs-compare" marks the NCS fork.
 */
private  suspend fun isNcsFork(project: Project): Boolean {
  val env = getOrCreateCppEnvironment(project)
  val helpOutput = WestRunner.runWestHelp(project, env)
  return helpOutput.stdout.contains("ncs-compare")
}

/**
 * Non-suspending lookup by the exact name "West" in the CMake workspace.
 */
@Throws(ExecutionException::class)
fun findWestProfileInfo(project: Project): CMakeProfileInfo  {
  return CMakeWorkspace.getInstance(project).getCMakeProfileInfoByName("West")
         ?: throw ExecutionException(CLionWestBundle.message("west.profile.should.be.created"))
}

suspend fun CMakeSettings.prepareWestProfile(project: Project, appName: String, toolchainName: String? = null) {
  val cmakeSettings = CMakeSettings.getInstanceAsync(project)
  val westProfile = cmakeSettings.findWestProfile()
  // The profile must exist before updateWestProfile runs; a new one takes the toolchain stored in
  // WestSettings before this call, since the toolchain update happens only at the end.
  if (westProfile == null) {
    setProfiles(profiles + project.getDefaultWestProfile(), false)
  }
  updateWestProfile(project) { profile ->
    val westSettings = WestSettings.getInstance(project).state
    profile.withWestGenerationDir(project, westSettings.buildOptions, westSettings.buildDir, appName)
  }

  if (toolchainName == null)
    return

  project.serviceAsync<WestSettings>().updateState { it.copy(toolchainName = toolchainName) }
}

/**
 * The build dir is resolved on the host machine of the West environment, so it may point into a
 * remote or containerised file system.
 */
suspend fun cleanWestBuildDirectory(project: Project) {
  val cppEnv = getOrCreateCppEnvironment(project)
  val hostMachine = cppEnv.hostMachine
  val directoryPath = hostMachine.getPath(calculateWestBuildDirPath(project))
  val filesToClean = MachinePath(hostMachine, directoryPath)
  withBackgroundProgress(project, CMakeBundle.message("cmake.progress.cleaning.output.directories")) {
    CMakeCoroutinesHelper.removeFilesSuspend(listOf(filesToClean))
  }
}

/**
 * Example with buildDir "build" and appName "app": "--sysbuild" gives build/app; no options on the
 * NCS fork also gives build/app; "--no-sysbuild", or a non-NCS west, gives build.
 */
suspend fun Profile.withWestGenerationDir(
  project: Project,
  buildOptions: String?,
  buildDir: String,
  appName: String
): Profile {
  // Checking the option first avoids running west help when sysbuild is explicit.
  if (isSysbuild(buildOptions)) {
    return withGenerationDir(File(buildDir, appName))
  } else {
    val ncsFork = isNcsFork(project)
    // build dir for Zephyr depend on sysbuild for NCS fork of Zephyr
    if (ncsFork && !isExplicitNoSysbuild(buildOptions)) {
      return withGenerationDir(File(buildDir, appName))
    }
    return withGenerationDir(File(buildDir))
  }
}

/**
 * Precedence follows the merge order: toolchain variables, then parentEnvironment, then each
 * contributor in extension order, with every later putAll overwriting earlier keys.
 */
fun collectAdditionalEnvironment(project: Project, cppEnvironment: CPPEnvironment, parentEnvironment: Map<String, String> = emptyMap()): MutableMap<String, String> {
  // Define minimal environment requirements
  val newEnvVars = cppEnvironment.toolSet.createEnvironmentMap(PathPolicy.PREPEND)

  // User overrides
  newEnvVars.putAll(parentEnvironment)

  // Contributed overrides
  for (environmentContributor in WestEnvironmentContributor.EP_NAME.extensionList) {
    newEnvVars.putAll(environmentContributor.collectAdditionalEnvironment(project, cppEnvironment))
  }

  // Prefer CMake from the toolchain
  if (WestSettings.getInstance(project).state.preferToolchainCMake) {
    // PATH becomes exactly the directory of the toolchain's CMake executable, replacing any merged
    // PATH; without a toolchain CMake, PATH is left as merged.
    val toolchainCMake = cppEnvironment.cMake?.executable?.parent
    if (toolchainCMake != null) {
      newEnvVars["PATH"] = toolchainCMake
    }
  }
  return newEnvVars
}
