// Stand-in of the host platform: the data a component hands on, the texts parts add to the About popup and to
// feedback (EPs com.intellij.aboutPopupDescriptionProvider, com.intellij.feedbackDescriptionProvider), the start of the
// application, the recent projects, the browser (the URL is printed) and the user's idle periods (the stand-in has no
// user input, so no activity is ever reported).
package com.intellij.ide

import com.intellij.idea.PluginHost
import com.intellij.idea.dataContext
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFrame
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.awt.Component

class DataManager private constructor() {
  fun getDataContext(component: Component): DataContext = object : DataContext {
    private val frame = generateSequence(component) { it.parent }.filterIsInstance<IdeFrame>().firstOrNull()
    override fun <T> getData(key: com.intellij.openapi.actionSystem.DataKey<T>): T? = frame?.let { dataContext(it.project, null).getData(key) }
  }

  companion object {
    @JvmStatic
    fun getInstance(): DataManager = DataManager()
  }
}

interface AboutPopupDescriptionProvider {
  fun getDescription(): String?
}

interface FeedbackDescriptionProvider {
  suspend fun getDescription(project: Project?): String?
}

/** Told once the application has started, before a project opens (EP com.intellij.applicationInitializedListener). */
abstract class ApplicationInitializedListenerJavaShim {
  abstract fun componentsInitialized()
}

/** The projects opened before, the latest first, kept in the options file (`recent.projects`). */
class RecentProjectsManagerBase private constructor() {
  fun getRecentPaths(): List<String> = PluginHost.current.options.list(KEY)

  internal fun projectOpened(path: String) {
    PluginHost.current.options[KEY] = (listOf(path) + (getRecentPaths() - path)).joinToString(",")
  }

  companion object {
    private const val KEY = "recent.projects"

    @JvmStatic
    fun getInstanceEx(): RecentProjectsManagerBase = RecentProjectsManagerBase()
  }
}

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
