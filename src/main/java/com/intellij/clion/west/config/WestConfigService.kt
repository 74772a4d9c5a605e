/*
 * Keeps the project's latest West configuration as nested string maps and sends each replacement,
 * with the old and new maps, to WestConfigListener subscribers. LoadDependency is a FutureProvider
 * that runs on the service's coroutine scope. The first time it runs for a project, it marks an
 * existing West config file as INI. On every run it then registers a VFS listener tied to the
 * service and loads the config with ON_START, which comes back through changeState.
 */
package com.intellij.clion.west.config

import com.intellij.clion.west.WestProjectPathService
import com.intellij.clion.west.config.WestConfigListener.ChangeType
import com.intellij.ide.util.runOnceForProject
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.file.exclude.OverrideFileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.cidr.cpp.cmake.workspace.FutureProvider
import com.jetbrains.cidr.cpp.cmake.workspace.ReloadFlag
import ini4idea.file.IniFileType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import kotlinx.coroutines.withContext
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

@Service(Service.Level.PROJECT)
class WestConfigService(
  private val project: Project,
  private val coroutineScope: CoroutineScope,
) : Disposable.Default {
  /**
   * Serializes changeState, so each old/new pair passed to listeners matches two consecutive
   * states.
   */
  private val stateLock = ReentrantLock()

  /**
   * Starts empty, so the first change reports an empty old configuration.
   */
  private var currentState: Map<String, Map<String, String>> = mapOf()

  companion object {
    fun getInstance(project: Project) = project.service<WestConfigService>()

    suspend fun getInstanceAsync(project: Project) = project.serviceAsync<WestConfigService>()
  }

  fun changeState(map: Map<String, Map<String, String>>, changeType: ChangeType) {
    stateLock.withLock {
      // log config changed event only in case it was changed and saved to file - with the other cases it makes no sense
      if (changeType == ChangeType.ON_SAVE) {
        WestConfigUsagesCollector.configChanged.log(project)
      }

      val oldConfiguration = currentState
      currentState = map
      // Subscribers run inside the lock, so a concurrent changeState waits until they finish; a
      // subscriber calling changeState re-enters because the lock is reentrant.
      project.messageBus.syncPublisher(WestConfigListener.TOPIC).configChanged(oldConfiguration, map, changeType)
    }
  }

  class LoadDependency : FutureProvider<ReloadFlag> {
    override fun getFuture(project: Project): CompletableFuture<ReloadFlag> {
      // Runs in the service's own scope, so the work is tied to the service's lifetime.
      return getInstance(project).coroutineScope.future {
        // Keyed by ID, this block runs only once per project; later calls go straight to listener
        // setup.
        runOnceForProject(project, ID) {
          // A missing path or file leaves only this block; the listener is still installed below.
          val path = WestProjectPathService.getInstanceAsync(project).getWestConfigPath() ?: return@runOnceForProject
          // associate the INI file type only if the file exists
          val file = LocalFileSystem.getInstance().findFileByNioFile(path) ?: return@runOnceForProject
          // The file type override is changed on the EDT.
          withContext(Dispatchers.EDT) {
            OverrideFileTypeManager.getInstance().addFile(file, IniFileType)
          }
        }

        LOGGER.info("Installing West Config listener")
        val listener = WestConfigFileVfsListener(project)
        // Passing the service as parent disposable removes the listener when the service is
        // disposed.
        VirtualFileManager.getInstance().addAsyncFileListener(listener, getInstanceAsync(project))
        // load config for the first time
        listener.reloadConfig(ChangeType.ON_START)

        // Reported to the CMake workspace as the result of this dependency.
        ReloadFlag.RELOAD_ONLY_WHEN_CHANGED
      }
    }
  }
}

private val LOGGER = logger<WestConfigService>()
/**
 * Changing this key would make the INI association run again in projects that already ran it.
 */
private const val ID = "west.config.association.type.startup.service"
