package com.intellij.clion.west

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Project-level holder of the plugin's coroutine scope and parent disposable; both end with the
 * project.
 */
@Service(Service.Level.PROJECT)
class WestPluginScopeService(internal val coroutineScope: CoroutineScope) : Disposable.Default {
  companion object {
    fun getInstance(project: Project): WestPluginScopeService = project.service()

    suspend fun getInstanceAsync(project: Project): WestPluginScopeService = project.serviceAsync()
  }
}
