/*
 * An action tied to one given c_cpp_properties file. Its label shows the supplied path, and
 * running it opens that file for editing in the project's service coroutine scope.
 */
package com.intellij.clion.openfolder.actions

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.CoroutineScopeProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.launch
import java.nio.file.Path

/**
 * path only feeds the label text, while editing always uses cCppProperties.
 */
internal class EditCCppPropertiesAction(val cCppProperties: VirtualFile, path: Path) : AnAction() {
  init {
    templatePresentation.setText(CLionOpenFolderBundle.message("openfolder.actions.edit.ccppproperties", path), false)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    project.service<CoroutineScopeProvider>().coroutineScope.launch {
      // VirtualFile.toNioPath throws for files that are not on the local file system.
      editCCppProperties(project, cCppProperties.toNioPath())
    }
  }
}
