package com.intellij.clion.west.python

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Project-level holder of the coroutine scope that the Python set-up runs in.
 */
@Service(Service.Level.PROJECT)
class WestPythonScopeService(internal val coroutineScope: CoroutineScope) : Disposable.Default {
  companion object {
    fun getInstance(project: Project): WestPythonScopeService = project.service()
  }
}
