/*
 * Decides whether the open file should show a warning about C/C++ properties setup, and which fix
 * to offer. A single generic routine, collect, walks every decision, and each public entry point
 * supplies its own callbacks for three outcomes: a properties file was found, none was found, or
 * the active one is invalid. The editor notification reuses the widget status, while the fixes
 * popup maps the same outcomes to edit, create or configure actions. Checks that need the file
 * tree run inside readAction, and services are fetched with serviceAsync, so every entry point is
 * a suspend function.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.CCppPropertiesOptions
import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.findValidCCppProperties
import com.intellij.clion.openfolder.findValidCppProperties
import com.intellij.clion.openfolder.isCCppPropertiesFile
import com.intellij.clion.openfolder.actions.ConfigureCCppPropertiesAction
import com.intellij.clion.openfolder.actions.CreateCppPropertiesAction
import com.intellij.clion.openfolder.actions.EditCCppPropertiesAction
import com.intellij.clion.openfolder.workspace.CCppPropertiesService
import com.intellij.clion.projectStatus.convertStatus
import com.intellij.clion.projectStatus.isProjectAwareFile
import com.intellij.clion.projectStatus.notifications.EditorNotificationWarningProvider
import com.intellij.clion.projectStatus.notifications.ProjectNotification
import com.intellij.clion.projectStatus.popup.asProjectFixAction
import com.intellij.clion.projectStatus.popup.ProjectFixesProvider
import com.intellij.clion.projectStatus.widget.DefaultWidgetStatus
import com.intellij.clion.projectStatus.widget.Scope
import com.intellij.clion.projectStatus.widget.Status
import com.intellij.clion.projectStatus.widget.WidgetStatus
import com.intellij.clion.projectStatus.widget.WidgetStatusProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.OCFileScopeProvider
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import java.nio.file.Path

internal class CCppPropertiesStatusAndFixesProvider : EditorNotificationWarningProvider, WidgetStatusProvider, ProjectFixesProvider {
  /**
   * Derives the editor notification from the widget status, so both always agree for a given file.
   */
  override suspend fun computeProjectNotification(project: Project, file: VirtualFile): ProjectNotification? = computeWidgetStatus(project, file).convertStatus()
  /**
   * Warns when a properties file was found but the project is not configured, or when the open
   * properties file is not the active one; finding no properties file, or any other case, yields
   * null.
   */
  override suspend fun computeWidgetStatus(project: Project, currentFile: VirtualFile?): WidgetStatus? = collect(
    project = project, file = currentFile,
    actionWhenPropsNotExist = { null },
    actionWhenPropsExist = { path, _ ->
      DefaultWidgetStatus(Status.Warning, Scope.Project,
                          CLionOpenFolderBundle.message("openfolder.status.widget.not.configured.code.insight", path),
                          "project.is.not.configured.and.using.c.cpp.properties")
    },
    actionWhenInvalidProps = {
      DefaultWidgetStatus(Status.Warning, Scope.Project,
                          CLionOpenFolderBundle.message("openfolder.status.widget.wrong.ccppproperties"),
                          "c_cpp_properties.not.active")
    },
    defaultReturn = null,
  )

  /**
   * Each early return yields defaultReturn, so callers see their neutral value whenever the file
   * needs no warning.
   */
  private suspend fun <T> collect(
    project: Project, file: VirtualFile?,
    actionWhenPropsExist: (Path, VirtualFile) -> T?,
    actionWhenPropsNotExist: () -> T?,
    actionWhenInvalidProps: () -> T?,
    defaultReturn: T?,
  ): T? {
    if (file == null) return defaultReturn
    val isProjectAware = readAction { isProjectAwareFile(file, project) }
    val path = runCatching { file.toNioPath() }.getOrNull()
    // Since && binds tighter than ||, the code continues only for a properties file with
    // integration enabled, or for any project-aware file.
    if (!(path?.let { isCCppPropertiesFile(it) } == true && CCppPropertiesOptions.integrationEnabled || isProjectAware)) {
      return defaultReturn
    }

    // A project-aware file with no local path, where toNioPath throws, stops here with the
    // default.
    val filePath = runCatching { file.toNioPath() }.getOrNull() ?: return defaultReturn

    if (isCCppPropertiesFile(filePath) && CCppPropertiesOptions.integrationEnabled) {
      val cCppPropertiesService = project.serviceAsync<CCppPropertiesService>()
      val firstCCppPropertiesEntity = cCppPropertiesService.properties
      // Until the service has done its first update, its properties value cannot be trusted, so
      // nothing is reported.
      if (!cCppPropertiesService.isFirstlyUpdated) return defaultReturn

      // The open file is the active properties source, so there is nothing to warn about.
      if (firstCCppPropertiesEntity?.entitySource?.virtualFileUrl?.url == file.url) return defaultReturn
      // Any other properties file is treated as invalid, either because no entity was loaded or
      // because it points at a different file.
      if (firstCCppPropertiesEntity == null) return actionWhenInvalidProps()
      if (firstCCppPropertiesEntity.entitySource.virtualFileUrl?.url != file.url) return actionWhenInvalidProps()
    }

    val cidrWorkspaces = CidrWorkspace.getInitializedWorkspaces(project)
    // Any initialized workspace means the project is already configured, so no hint is needed.
    if (cidrWorkspaces.isNotEmpty()) return defaultReturn

    val kind = OCFileScopeProvider.waitGetProjectSourceLocationKind(project, file)

    // Files the project already treats as its own sources need no hint.
    if (kind.isInProject) {
      return defaultReturn
    }

    // The file is outside the project: look for a properties file in the working directory
    val cCppPropertiesService = project.serviceAsync<CCppPropertiesService>()
    val cCppPropertiesWorkingDirectory = cCppPropertiesService.workingDirectory

    // A valid c_cpp_properties file is tried first, and the cpp properties file is only a
    // fallback.
    val cCppProperties = readAction { findValidCCppProperties(cCppPropertiesWorkingDirectory) }
    if (cCppProperties == null) {
      val cppProperties = readAction { findValidCppProperties(cCppPropertiesWorkingDirectory) }
      if (cppProperties == null) {
        return actionWhenPropsNotExist()
      }
      else {
        // The path passed to the callback is relative to the working directory; for example, a
        // working directory of /w and a file at /w/a/b.json give a/b.json.
        val relativePath = cCppPropertiesWorkingDirectory.relativize(cppProperties.toNioPath())
        return actionWhenPropsExist(relativePath, cppProperties)
      }
    }

    val relativePath = cCppPropertiesWorkingDirectory.relativize(cCppProperties.toNioPath())

    return actionWhenPropsExist(relativePath, cCppProperties)
  }

  /**
   * The fixes follow the same outcomes: edit the found file, create a new one, or configure the
   * invalid one; an empty list means no fixes.
   */
  override suspend fun collectFixes(project: Project, file: VirtualFile?, context: DataContext): List<AnAction>? = collect(
    project, file,
    actionWhenPropsExist = { path, cppProperties -> listOf(EditCCppPropertiesAction(cppProperties, path).asProjectFixAction("c.cpp.properties.edit")) },
    actionWhenPropsNotExist = { listOf(CreateCppPropertiesAction().asProjectFixAction("c.cpp.properties.create")) },
    actionWhenInvalidProps = { listOf(ConfigureCCppPropertiesAction().asProjectFixAction("c.cpp.properties.configure")) },
    defaultReturn = emptyList(),
  )
}
