package com.intellij.clion.embedded.stm32cubemx

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.execution.process.ProcessHandler
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep.AbstractCallback
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.platform.DirectoryProjectGenerator
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JPanel

/** Sort order of the new-project wizard's groups. */
enum class GroupOrders(val order: Int) { EMBEDDED(100) }

/** The wizard step of a project from an STM32CubeMX folder; it can start STM32CubeMX on the folder's .ioc first. */
class CMakeSTM32CubeMXProjectSettingsStep<T>(generator: DirectoryProjectGenerator<T>?, callback: AbstractCallback<T>)
  : ProjectSettingsStepBase<T>(requireNotNull(generator), callback) {
  /** The STM32CubeMX run started from this step, if any. */
  var cubeMxProcessHandler: ProcessHandler? = null
    private set

  override fun createAdvancedSettings(): JPanel = JPanel().apply {
    add(JButton(EmbeddedBundle.message("cube.mx.editor.open")).apply { addActionListener { startCubeMX() } })
  }

  /** Starts STM32CubeMX on the .ioc file of the chosen folder. */
  private fun startCubeMX() {
    val ioc = LocalFileSystem.getInstance().findFileByPath(projectLocation)?.let { CubeMXManager.findIocFile(it, true) } ?: return
    cubeMxProcessHandler = RunStm32CubeMXAction.createProcessHandler(ioc).also { it.startNotify() }
    EmbeddedUsagesCollector.logStm32CubeMXLaunchedFromWizard()
  }
}

/** Waits for the STM32CubeMX run started from the wizard, then rereads the project's files and reloads CMake. */
suspend fun CubeMXManager.doPostProcessing(handler: ProcessHandler, project: Project, projectPath: Path) {
  withContext(Dispatchers.IO) { while (!handler.waitFor(100)) continue }
  VfsUtil.markDirtyAndRefresh(false, true, true, LocalFileSystem.getInstance().findFileByNioFile(projectPath) ?: return)
  CMakeWorkspace.getInstance(project).reload()
}
