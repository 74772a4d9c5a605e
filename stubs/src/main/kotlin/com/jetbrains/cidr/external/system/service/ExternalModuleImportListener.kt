// Stand-in of the host platform: told when modules of an external build system were imported into a project.
package com.jetbrains.cidr.external.system.service

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface ExternalModuleImportListener {
  fun onModulesImported(project: Project)

  companion object {
    @JvmField
    val TOPIC: Topic<ExternalModuleImportListener> = Topic(ExternalModuleImportListener::class.java)
  }
}
