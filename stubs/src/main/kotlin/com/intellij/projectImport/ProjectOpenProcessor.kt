// Stand-in of the host platform: what opens a file or folder of some kind as a project (EP com.intellij.projectOpenProcessor).
package com.intellij.projectImport

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

abstract class ProjectOpenProcessor {
  abstract fun getName(): String

  open fun getIcon(): Icon? = null

  abstract fun canOpenProject(file: VirtualFile): Boolean

  abstract fun doOpenProject(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project?
}
