// Stand-in of the host platform: the SDK table as the settings show it.
package com.intellij.openapi.roots.ui.configuration.projectRoot

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

class ProjectSdksModel {
  var sdks: Array<Sdk> = emptyArray()
    private set

  fun reset(project: Project?) {
    sdks = PluginHost.current.options.list("sdk.table").map(Sdk::python).toTypedArray()
  }
}
