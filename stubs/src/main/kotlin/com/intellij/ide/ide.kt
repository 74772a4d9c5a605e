// Stand-in of the host platform: the browser (the URL is printed) and the user's idle periods (the stand-in has no
// user input, so no activity is ever reported).
package com.intellij.ide

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

object BrowserUtil {
  @JvmStatic
  fun browse(url: String, project: Project?): Unit = PluginHost.show("browse", url)
}

class IdleTracker private constructor() {
  /** One event for each user activity. */
  val events: Flow<Unit> = MutableSharedFlow()

  companion object {
    private val instance = IdleTracker()

    @JvmStatic
    fun getInstance(): IdleTracker = instance
  }
}
