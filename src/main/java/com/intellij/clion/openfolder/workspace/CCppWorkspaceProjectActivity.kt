/*
 * At project startup, gets the project's CCppPropertiesService asynchronously and starts it; the
 * cast requires the project to be a ComponentManagerEx.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

internal class CCppWorkspaceProjectActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    val service = (project as ComponentManagerEx).getServiceAsync(CCppPropertiesService::class.java)
    service.start()
  }
}
