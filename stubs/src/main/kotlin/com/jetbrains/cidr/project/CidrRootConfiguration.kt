// Stand-in of the host platform: the project's content roots and excluded folders (printed as they change).
package com.jetbrains.cidr.project

import com.intellij.idea.PluginHost
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import java.io.File

class CidrRootConfiguration {
  fun removeRoot(root: File) {
    PluginHost.show("roots", "remove $root")
  }

  fun addExcludeRoot(root: File) {
    PluginHost.show("roots", "exclude $root")
  }

  companion object {
    suspend fun getInstanceAsync(project: Project): CidrRootConfiguration = project.serviceAsync()
  }
}
