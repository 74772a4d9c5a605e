// Stand-in of the host platform: what the project's files are. The stand-in excludes no file.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ProjectFileIndex private constructor() {
  fun isExcluded(file: VirtualFile): Boolean = false

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectFileIndex = ProjectFileIndex()
  }
}
