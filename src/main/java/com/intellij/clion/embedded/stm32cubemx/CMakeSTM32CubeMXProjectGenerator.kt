/*
 * Adds an STM32CubeMX entry to the embedded group of the new-project wizard. validate checks the
 * chosen directory, and createStep builds a settings step paired with a private callback that
 * opens the directory as a CMake project. After opening, the callback launches CubeMX
 * post-processing on the manager's coroutine scope and injects a debug server. It then logs the
 * new project at once, or, when the manager's status is BROKEN, on the first later status that is
 * not BROKEN.
 */
package com.intellij.clion.embedded.stm32cubemx

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.clion.embedded.stm32cubemx.CubeMXManager.CubeStatus
import com.intellij.clion.embedded.stm32cubemx.CubeMXManager.CubeStatusListener
import com.intellij.facet.ui.ValidationResult
import com.intellij.ide.impl.ProjectUtil
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep.AbstractCallback
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.util.io.IOUtil
import com.jetbrains.cidr.cpp.cmake.CMakeProjectOpenProcessor
import com.jetbrains.cidr.cpp.cmake.projectWizard.generators.CLionProjectGenerator
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import java.nio.file.Paths
import javax.swing.Icon
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlinx.coroutines.launch

class CMakeSTM32CubeMXProjectGenerator<T> : CLionProjectGenerator<T>(), CustomStepProjectGenerator<T> {
  override fun getGroupName() = EMBEDDED_PROJECTS_GROUP_NAME

  override fun getGroupDisplayName(): @NlsContexts.DetailedDescription String = EmbeddedBundle.message("embedded.display.name")

  override fun getGroupOrder(): Int = GroupOrders.EMBEDDED.order

  override fun getName() = EmbeddedBundle.message("stm32cubemx")

  override fun getLogo(): Icon? = ClionEmbeddedCoreIcons.STM32CubeMX

  /**
   * Checks run in order and the first failure wins. Paths with non-ASCII or whitespace characters
   * are rejected before any file system check, then a missing directory, then a missing
   * CMakeLists.txt. Only a path passing all three reaches the superclass check. Everything runs
   * under runProcess with a fresh EmptyProgressIndicator.
   */
  override fun validate(baseDirPath: @NlsSafe String): ValidationResult {
    return ProgressManager.getInstance().runProcess(Computable {
      when {
        !IOUtil.isAscii(baseDirPath) || StringUtil.containsWhitespaces(baseDirPath) ->
          ValidationResult(EmbeddedBundle.message("validation.intl.characters"))
        !Paths.get(baseDirPath).isDirectory() ->
          ValidationResult(EmbeddedBundle.message("validation.missing.directory", baseDirPath))
        !Paths.get(baseDirPath, "CMakeLists.txt").exists() ->
          ValidationResult(EmbeddedBundle.message("validation.missing.cmake.file", "CMakeLists.txt", baseDirPath))
        else -> super.validate(baseDirPath)
      }
    }, EmptyProgressIndicator())
  }

  override fun createStep(projectGenerator: DirectoryProjectGenerator<T>?,
                          callback: AbstractCallback<T>?): AbstractActionWithPanel {
    // The incoming callback is ignored: the step always gets a new STM32CubeMXCallback, so its
    // consume is what runs when the wizard completes.
    return CMakeSTM32CubeMXProjectSettingsStep(projectGenerator, STM32CubeMXCallback())
  }

  private class STM32CubeMXCallback<T> : AbstractCallback<T>() {
    override fun consume(settings: ProjectSettingsStepBase<T>?,
                         projectGeneratorPeer: ProjectGeneratorPeer<T>) {
      // Any other step type makes consume a no-op.
      if (settings !is CMakeSTM32CubeMXProjectSettingsStep) return

      // The last focused frame's project, if any, is passed to openOrImport and is also the parent
      // of the open-failure dialog.
      val lastFocusedFrame = IdeFocusManager.getGlobalInstance().lastFocusedFrame
      val projectToClose = lastFocusedFrame?.project
      val projectLocation = settings.projectLocation
      val projectPath = Paths.get(projectLocation)
      // first() throws if the location holds no CMakeLists.txt; validate rejects a base directory
      // without one.
      val fileToOpen = projectPath.listDirectoryEntries("CMakeLists.txt").first()
      val project = ProjectUtil.openOrImport(fileToOpen, projectToClose, false)
      if (project == null) {
        Messages.showErrorDialog(
          projectToClose, EmbeddedBundle.message("stm32.cube.mx.project.wizard.open.failed.text", settings.projectLocation),
          EmbeddedBundle.message("stm32.cube.mx.project.wizard.open.failed.title"))
        return
      }
      // Either condition counts as opened: the CMake open processor reports the project as opened,
      // or its CMake workspace is already initialized.
      val opened = CMakeProjectOpenProcessor.opened(project) || CMakeWorkspace.getInstance(project).isInitialized
      if (!opened) {
        Messages.showErrorDialog(
          project, EmbeddedBundle.message("stm32.cube.mx.project.wizard.cmake.fail.text", "CMakeLists.txt"),
          EmbeddedBundle.message("stm32.cube.mx.project.wizard.cmake.fail.title"))
        return
      }

      val handler = settings.cubeMxProcessHandler
      val mxManager = project.service<CubeMXManager>()
      // Post-processing runs only when the step holds a CubeMX process handler. It is launched on
      // the manager's scope, so consume returns without waiting for it.
      if (handler != null) {
        mxManager.coroutineScope.launch {
          mxManager.doPostProcessing(handler, project, projectPath)
        }
      }

      // Runs whether or not post-processing was launched.
      injectDebugServer(project)

      if (mxManager.status != CubeStatus.BROKEN) {
        EmbeddedUsagesCollector.logNewStm32CubeMXProject(project)
      }
      else {
        // The connection is bound to the manager's coroutine scope, so it is dropped with that
        // scope even if no non-BROKEN status ever arrives.
        val connection = project.messageBus.connect( mxManager.coroutineScope)
        connection.subscribe(CubeMXManager.TOPIC, CubeStatusListener {
          // BROKEN notifications are skipped and the listener stays subscribed. The first other
          // status logs the project and disconnects, so this listener logs at most once.
          if (it.status == CubeStatus.BROKEN) return@CubeStatusListener
            EmbeddedUsagesCollector.logNewStm32CubeMXProject(project)
          connection.disconnect()
        })
      }
    }
  }

  companion object {
    /**
     * Group id returned by getGroupName.
     */
    const val EMBEDDED_PROJECTS_GROUP_NAME = "Embedded"
  }
}
