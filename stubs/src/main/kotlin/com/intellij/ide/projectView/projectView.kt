// Stand-in of the host platform: the Project view. There is no window; its pane's tree has an empty root.
package com.intellij.ide.projectView

import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.openapi.project.Project
import javax.swing.JTree

open class ProjectView {
  class Pane(val tree: JTree?)

  val currentProjectViewPane: Pane? = Pane(JTree(javax.swing.tree.DefaultTreeModel(javax.swing.tree.DefaultMutableTreeNode())))

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectView? = project.getService(ProjectViewImpl::class.java)
  }
}
