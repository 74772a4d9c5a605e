// Stand-in of the host platform: work shown with a progress indicator (printed as `[progress] title`).
package com.intellij.platform.ide.progress

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withBackgroundProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
  PluginHost.show("progress", title)
  return coroutineScope { action() }
}
