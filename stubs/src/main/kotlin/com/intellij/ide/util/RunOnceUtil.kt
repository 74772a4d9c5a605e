// Stand-in of the host platform: work done once per project, remembered in the options file
// (`properties.<project path>.RunOnceActivity.<id>`).
package com.intellij.ide.util

import com.intellij.openapi.project.Project

object RunOnceUtil {
  /** Runs [task] unless it ran before for [project] under [id]; tells whether it ran. */
  @JvmStatic
  fun runOnceForProject(project: Project, id: String, task: Runnable): Boolean {
    if (!markDone(project, id)) return false
    task.run()
    return true
  }

  internal fun markDone(project: Project, id: String): Boolean = synchronized(this) {
    val properties = PropertiesComponent.getInstance(project)
    if (properties.getBoolean("RunOnceActivity.$id")) return false
    properties.setValue("RunOnceActivity.$id", true)
    true
  }
}

suspend fun Project.runOnceForProject(id: String, task: suspend () -> Unit) {
  if (RunOnceUtil.markDone(this, id)) task()
}

@JvmName("runOnceForProjectOf")
suspend fun runOnceForProject(project: Project, id: String, task: suspend () -> Unit): Unit = project.runOnceForProject(id, task)
