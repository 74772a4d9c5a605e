/*
 * A menu action that makes sure a c_cpp_properties file exists, using C_CPP_PROPERTIES_DEFAULT for
 * new content, and then opens it for editing.
 */
package com.intellij.clion.openfolder.actions

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.C_CPP_PROPERTIES_DEFAULT
import com.intellij.clion.openfolder.CoroutineScopeProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import kotlinx.coroutines.launch

internal class CreateCppPropertiesAction : AnAction() {
  init {
    templatePresentation.setText(CLionOpenFolderBundle.message("openfolder.actions.create.ccppproperties"), false)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // This runs in the scope of the project's CoroutineScopeProvider service, not the event's
    // scope.
    project.service<CoroutineScopeProvider>().coroutineScope.launch {
      val path = createOrGetCCppProperties(project, C_CPP_PROPERTIES_DEFAULT)
      // Editing waits for the path that creation returns, so it opens whichever file that step
      // settled on.
      editCCppProperties(project, path)
    }
  }
}
