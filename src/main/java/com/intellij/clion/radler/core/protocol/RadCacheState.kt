package com.intellij.clion.radler.core.protocol

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.projectView.solution

/**
 * The state of the backend's caches: their first update ends when the solution has loaded, and no update runs after.
 */
@Service(Service.Level.PROJECT)
class RadCacheState(private val project: Project) {
  fun isInitialUpdateFinished(): Boolean = project.solution.isLoaded.hasTrueValue

  fun isIdle(): Boolean = isInitialUpdateFinished()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RadCacheState = project.service()
  }
}
