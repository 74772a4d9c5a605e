package com.intellij.clion.embedded.stm32cubemx

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

object RunStm32CubeMXAction {
  /** Where STM32CubeMX is installed; by default it is looked up on PATH. */
  const val CUBE_MX_LOCATION_PROPERTY: String = "stm32cubemx.location"

  /** STM32CubeMX started on [file], in its folder. */
  @JvmStatic
  fun createProcessHandler(file: VirtualFile): OSProcessHandler {
    val location = PropertiesComponent.getInstance().getValue(CUBE_MX_LOCATION_PROPERTY, "STM32CubeMX")
    return OSProcessHandler(GeneralCommandLine(location, file.path).apply { workDirectory = file.parent!!.toNioPath().toFile() })
  }

  /** Starts STM32CubeMX on [file]; the project's CubeMX utility counts as running until it exits. */
  @JvmStatic
  fun openFile(project: Project, file: VirtualFile) {
    val dir = file.parent!!
    val handler = createProcessHandler(file)
    val manager = project.service<CubeMXManager>()
    manager.cubeUtilityStatus(true)
    handler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        ApplicationManager.getApplication().invokeLater {
          manager.cubeUtilityStatus(false)
          VfsUtil.markDirtyAndRefresh(false, true, true, dir)
        }
      }
    })
    handler.startNotify()
  }
}
