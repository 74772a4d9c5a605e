// Stand-in of the host platform: the Project view. There is no window, so it has no pane and no tree.
package com.intellij.ide.projectView

import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.openapi.project.Project
import javax.swing.JTree

open class ProjectView {
  class Pane(val tree: JTree?)

  val currentProjectViewPane: Pane? get() = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectView? = project.getService(ProjectViewImpl::class.java)
  }
}
