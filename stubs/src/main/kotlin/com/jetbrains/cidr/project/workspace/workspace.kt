// Stand-in of the host platform: CIDR workspaces, the build-system models that give C/C++ code insight, and their
// states. None is initialized unless a part sets one's state. How modules follow their roots.
package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

abstract class CidrWorkspace(val project: Project) {
  companion object {
    @JvmStatic
    fun getInitializedWorkspaces(project: Project): List<CidrWorkspace> = CidrWorkspaceManager.getInstance(project).initializedWorkspaces.toList()
  }
}

/** What listens to the workspaces of a project (published on the project's bus). */
interface CidrWorkspaceListener {
  fun initialized(workspace: CidrWorkspace) {}

  companion object {
    @JvmField
    val TOPIC: com.intellij.util.messages.Topic<CidrWorkspaceListener> = com.intellij.util.messages.Topic(CidrWorkspaceListener::class.java)
  }
}

enum class CidrWorkspaceState { NotLoaded, Loaded }

@Service(Service.Level.PROJECT)
class CidrWorkspaceManager(private val project: Project) {
  private val states = LinkedHashMap<CidrWorkspace, CidrWorkspaceState>()

  /** The workspaces that have a state, in the order they got one. */
  val initializedWorkspaces: Collection<CidrWorkspace> get() = synchronized(states) { states.keys.toList() }

  fun getState(workspace: CidrWorkspace): CidrWorkspaceState? = synchronized(states) { states[workspace] }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CidrWorkspaceManager = project.service()
  }
}

/** How the host keeps modules in step with the workspaces' roots (EP cidr.rootsSynchronizerCustomizer). */
abstract class OCRootsSynchronizerCustomizer {
  open fun reuseDefaultModule(): Boolean = false

  open fun isKnown(module: Module): Boolean = true

  open val customModuleNameProvidersEnabled: Boolean = true
}
