package com.intellij.clion.openfolder.nova

import com.intellij.clion.openfolder.CCppPropertiesOptions
import com.intellij.clion.openfolder.actions.createOrEditCCppProperties
import com.intellij.clion.radler.core.quickFixes.RadQuickFixHandler
import com.intellij.clion.radler.core.quickFixes.RadQuickFixesManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import com.jetbrains.cidr.project.workspace.CidrWorkspaceState
import com.jetbrains.rd.platform.util.project
import com.jetbrains.rider.model.RadQuickFixKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Quick fix handler that claims only the CONFIGURE_C_CPP_PROPERTIES kind and, when invoked, passes
 * the context's project to createOrEditCCppProperties.
 */
class ConfigureCCppPropertiesFixHandler : RadQuickFixHandler {
  override suspend fun handle(context: DataContext) {
    // If the data context carries no project, the fix silently does nothing.
    val project = context.project ?: return
    createOrEditCCppProperties(project)
  }

  override fun canHandle(type: RadQuickFixKind): Boolean {
    return type == RadQuickFixKind.CONFIGURE_C_CPP_PROPERTIES
  }

  /**
   * Runs at project startup so availability is set once before any workspace state change is
   * reported.
   */
  class Initializer: ProjectActivity {
    override suspend fun execute(project: Project) {
      updateQuickFixAvailability(project)
    }
  }

  /**
   * Recomputes availability on every workspace state transition, ignoring which workspace changed
   * and its old and new states.
   */
  class QuickFixActivator: CidrWorkspaceListener {
    override fun workspaceStateChanged(workspace: CidrWorkspace,
                                       oldState: CidrWorkspaceState,
                                       newState: CidrWorkspaceState,
                                       allWorkspaces: Map<CidrWorkspace, CidrWorkspaceState>) {
      updateQuickFixAvailability(workspace.project)
    }
  }
}

private fun updateQuickFixAvailability(project: Project) {
  // Launched in the ProjectScopeProvider coroutine scope, so callers return at once and the
  // manager is updated only after the coroutine runs.
  project.service<ProjectScopeProvider>().coroutineScope.launch {
    val isAvailable = isQuickFixAvailable(project)
    // The quick fix manager is updated on the EDT
    withContext(Dispatchers.EDT) {
      project.service<RadQuickFixesManager>().setQuickFixAvailability(RadQuickFixKind.CONFIGURE_C_CPP_PROPERTIES, isAvailable)
    }
  }
}

private fun isQuickFixAvailable(project: Project) : Boolean {
  // True only when no workspace is initialized and the integration option is on; for example, once
  // one workspace is initialized the fix is hidden even with integration enabled.
  return CidrWorkspaceManager.getInstance(project).initializedWorkspaces.isEmpty() && CCppPropertiesOptions.integrationEnabled
}
