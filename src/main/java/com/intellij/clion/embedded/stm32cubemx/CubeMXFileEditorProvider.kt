package com.intellij.clion.embedded.stm32cubemx

import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFile

/** Opens .ioc files in the STM32CubeMX status page instead of a text editor. */
class CubeMXFileEditorProvider : FileEditorProvider, DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean = file.fileType == CubeMXFileType.INSTANCE

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = CubeMXFileEditor(project, file)

  override fun getEditorTypeId(): String = "STM32CubeMX"
}

/** Reads the project's STM32CubeMX state when the project opens. */
class CubeMXStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    project.service<CubeMXManager>().notifyPossibleCubeMXChanges()
  }
}
