/*
 * Records a usage event when a CMake workspace of an STM32CubeMX project is initialized. The event
 * carries the target MCU, the ST_MULTICONTEXT value from the first existing CMakeCache.txt, and a
 * flag derived from the manager's status. If the MCU or cache file is not yet available, the
 * attempt is retried on each workspace reload until one succeeds. The retry subscription is owned
 * by the project's CubeMXManager service.
 */
package com.intellij.clion.embedded.stm32cubemx

import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.clion.embedded.stm32cubemx.CubeMXManager.CubeStatus
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFile
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener
import kotlin.io.path.exists

class CubeMXCMakeProjectOpenListener: CidrWorkspaceListener {
  override fun initialized(workspace: CidrWorkspace) {
    if (workspace !is CMakeWorkspace) return
    val project = workspace.project
    if (!CubeMXManager.isCubeMXProject(project)) return
    val cubeMXManager = project.service<CubeMXManager>()
    doNowOrAfterReloadUntilSuccess(project, cubeMXManager) {
      // Returning false marks the attempt unfinished, so a later reload retries it.
      val mcu = cubeMXManager.targetMCU ?: return@doNowOrAfterReloadUntilSuccess false
      val cacheFile = getFirstCacheFile(workspace) ?: return@doNowOrAfterReloadUntilSuccess false
      val multicontext = cacheFile.getVariable("ST_MULTICONTEXT")?.value
      // The when is exhaustive, so a new CubeStatus value must be placed here. BROKEN ends retries
      // without logging.
      val legacyMxManager = when (cubeMXManager.status) {
        CubeStatus.REQUIRES_GENERATION, CubeStatus.OUTDATED, CubeStatus.OK, CubeStatus.WRONG_TARGET -> true
        CubeStatus.NOT_CONVERTIBLE -> false
        CubeStatus.BROKEN -> return@doNowOrAfterReloadUntilSuccess true // don't retry
      }

      EmbeddedUsagesCollector.logStm32CubeMXProjectOpened(project, mcu, multicontext, legacyMxManager)
      true
    }
  }

  /**
   * Profiles are checked in workspace order, and the first generation dir holding CMakeCache.txt
   * wins. For example, with Debug lacking a cache and Release having one, Release's cache is read.
   * Returns null when no profile has one.
   */
  private fun getFirstCacheFile(workspace: CMakeWorkspace): CMakeCacheFile? {
    val cmakePaths = workspace.profileInfos.map {
      val generationDir = it.generationDir.toPath()
      generationDir.resolve("CMakeCache.txt")
    }
    val firstExisting = cmakePaths.firstNotNullOfOrNull { if (it.exists()) it else null } ?: return null
    // Uses the VFS file's charset, falling back to UTF-8 when the file is not found in the VFS.
    val encoding = LocalFileSystem.getInstance().findFileByNioFile(firstExisting)?.charset?.name() ?: "UTF-8"
    return CMakeCacheFile(firstExisting, encoding)
  }

  /**
   * Execute [action] when the project is loaded. Keep trying with every workspace reload until it returns true.
   */
  private fun doNowOrAfterReloadUntilSuccess(project: Project, disposable: Disposable, action: () -> Boolean) {
    // The first attempt runs synchronously; a listener is registered only if it fails.
    val statusNow = action()
    if (!statusNow) {
      // Bound to disposable, so the subscription ends with it even if action never succeeds.
      val connection: MessageBusConnection = project.messageBus.connect(disposable)
      connection.subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
        override fun workspaceReloaded() {
          val success = action()
          // On failure the connection stays open and the next reload tries again.
          if (success) connection.disconnect()
        }
      })
    }
  }
}
