// Stand-in of the host platform: CIDR workspaces, the build-system models that give C/C++ code insight, and their
// states. None is initialized unless a part sets one's state; a state change is published to the workspace listeners.
// How modules follow their roots.
package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

abstract class CidrWorkspace(val project: Project) {
  companion object {
    @JvmStatic
    fun getInitializedWorkspaces(project: Project): List<CidrWorkspace> = CidrWorkspaceManager.getInstance(project).initializedWorkspaces.toList()
  }
}

enum class CidrWorkspaceState { NotLoaded, Loaded }

@Service(Service.Level.PROJECT)
class CidrWorkspaceManager(private val project: Project) {
  private val states = LinkedHashMap<CidrWorkspace, CidrWorkspaceState>()

  /** The workspaces that have a state, in the order they got one. */
  val initializedWorkspaces: Collection<CidrWorkspace> get() = synchronized(states) { states.keys.toList() }

  fun getState(workspace: CidrWorkspace): CidrWorkspaceState? = synchronized(states) { states[workspace] }

  /** Gives [workspace] a state (it is initialized from then on) and tells the workspace listeners. */
  fun setState(workspace: CidrWorkspace, state: CidrWorkspaceState) {
    val (old, all) = synchronized(states) { states.put(workspace, state) to states.toMap() }
    project.messageBus.syncPublisher(CidrWorkspaceListener.TOPIC).workspaceStateChanged(workspace, old ?: CidrWorkspaceState.NotLoaded, state, all)
    project.messageBus.syncPublisher(CidrWorkspaceInstantaneousStateChangeListener.TOPIC).workspaceInstantaneousStateChanged()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CidrWorkspaceManager = project.service()
  }
}

/** What listens to the workspaces of a project (published on the project's bus). */
interface CidrWorkspaceListener {
  fun initialized(workspace: CidrWorkspace) {}

  fun workspaceStateChanged(workspace: CidrWorkspace, oldState: CidrWorkspaceState, newState: CidrWorkspaceState,
                            allWorkspaces: Map<CidrWorkspace, CidrWorkspaceState>) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CidrWorkspaceListener> = Topic(CidrWorkspaceListener::class.java)
  }
}

interface CidrWorkspaceInstantaneousStateChangeListener {
  fun workspaceInstantaneousStateChanged()

  companion object {
    @JvmField
    val TOPIC: Topic<CidrWorkspaceInstantaneousStateChangeListener> = Topic(CidrWorkspaceInstantaneousStateChangeListener::class.java)
  }
}

/** How the host keeps modules in step with the workspaces' roots (EP cidr.rootsSynchronizerCustomizer). */
abstract class OCRootsSynchronizerCustomizer {
  open fun reuseDefaultModule(): Boolean = false

  open fun isKnown(module: Module): Boolean = true

  open val customModuleNameProvidersEnabled: Boolean = true
}
