/*
 * A menu action that, when a project is open, starts createOrEditCCppProperties in the event's
 * coroutine scope rather than on the action callback. With no project it does nothing.
 */
package com.intellij.clion.openfolder.actions

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import kotlinx.coroutines.launch

internal class ConfigureCCppPropertiesAction : AnAction() {
  init {
    templatePresentation.setText(CLionOpenFolderBundle.message("openfolder.actions.configure.ccppproperties"), false)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    e.coroutineScope.launch {
      createOrEditCCppProperties(project)
    }
  }
}
