/*
 * Project service that searches for the West config parent directory once and hands it out as a
 * path. Creating the service starts the search in the background, and the Startup activity creates
 * it when the project opens. Callers of the suspend getters wait on the same mutex until that
 * search has finished.
 */
package com.intellij.clion.west

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.io.toNioPathOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.nio.file.Path
import kotlin.jvm.Volatile

@Service(Service.Level.PROJECT)
class WestProjectPathService(
  private val project: Project,
  coroutineScope: CoroutineScope,
) {
  @Volatile
  private var initialized: Boolean = false
  /**
   * Serializes the one-time search, so a caller that arrives mid-search suspends and then returns
   * early on the initialized check.
   */
  private val mutex = Mutex()
  
  @Volatile
  var westConfigParentPath: String? = null
    internal set
  
  init {
    // Resolve the West config parent in the background as soon as the service is created
    coroutineScope.launch { awaitInitialization() }
  }
  
  private suspend fun awaitInitialization() {
    mutex.withLock {
      if (initialized) return
      
      westConfigParentPath = project.searchForWestConfigParent()
      initialized = true
      
      thisLogger().info("Computed West config parent: $westConfigParentPath")
    }
  }
  
  /**
   * Suspends until the search has run once, so a null result means "not found" rather than "not
   * yet computed".
   */
  suspend fun getDotWestParentPath(): Path? {
    awaitInitialization()
    return westConfigParentPath?.toNioPathOrNull()
  }
  
  suspend fun getWestConfigPath(): Path? {
    // Null when no parent was found or its path can't be converted; otherwise both names are
    // resolved under the parent.
    return getDotWestParentPath()?.resolve(WEST_DIRECTORY_NAME)?.resolve(WEST_CONFIG_NAME)
  }
  
  class Startup : ProjectActivity {
    override suspend fun execute(project: Project) {
      getInstanceAsync(project)
    }
  }
  
  companion object {
    fun getInstance(project: Project): WestProjectPathService = project.service<WestProjectPathService>()
    
    suspend fun getInstanceAsync(project: Project): WestProjectPathService =
      project.serviceAsync<WestProjectPathService>()
  }
}
