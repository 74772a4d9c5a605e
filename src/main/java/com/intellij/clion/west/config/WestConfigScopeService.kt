/*
 * Project-level service holding a platform-supplied coroutine scope on which config reloads are
 * launched. getInstance serves non-suspending callers and getInstanceAsync serves coroutines.
 */
package com.intellij.clion.west.config

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class WestConfigScopeService(internal val coroutineScope: CoroutineScope) : Disposable.Default {
    companion object {
        fun getInstance(project: Project): WestConfigScopeService = project.service()

        suspend fun getInstanceAsync(project: Project): WestConfigScopeService = project.serviceAsync()
    }
}
