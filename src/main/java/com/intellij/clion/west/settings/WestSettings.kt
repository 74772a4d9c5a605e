package com.intellij.clion.west.settings

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The project's West settings, kept as JSON in the project's properties.
 */
@Service(Service.Level.PROJECT)
class WestSettings(private val project: Project) {
  @Serializable
  data class State(
    val toolchainName: String? = null,
    val westExecutable: String = getDefaultWestExecutableByToolchainName(toolchainName),
    val boardName: String? = null,
    val buildDir: String = "build",
    val buildOptions: String? = null,
    val preferToolchainCMake: Boolean = true,
  )

  interface Listener {
    fun onStateChanged(oldState: State, newState: State)
  }

  @Volatile
  var state: State = PropertiesComponent.getInstance(project).getValue(KEY)?.let { Json.decodeFromString<State>(it) } ?: State()
    private set

  /**
   * Stores the new state, then tells the listeners when it differs from the old one.
   */
  fun updateState(updater: (State) -> State) {
    val (oldState, newState) = synchronized(this) {
      val old = state
      state = updater(old)
      PropertiesComponent.getInstance(project).setValue(KEY, Json.encodeToString(state))
      old to state
    }
    if (oldState != newState) project.messageBus.syncPublisher(TOPIC).onStateChanged(oldState, newState)
  }

  companion object {
    private const val KEY = "west.settings"

    @JvmField
    val TOPIC: Topic<Listener> = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)

    fun getInstance(project: Project): WestSettings = project.service()

    suspend fun getInstanceAsync(project: Project): WestSettings = project.serviceAsync()

    /**
     * `west` as found through PATH in the toolchain's environment.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getDefaultWestExecutableByToolchainName(toolchainName: String?): String = "west"
  }
}

/**
 * The absolute West build directory: the settings' build dir inside the CMake project.
 */
fun calculateWestBuildDirPath(project: Project): String =
  CMakeWorkspace.getInstance(project).projectPath.resolve(WestSettings.getInstance(project).state.buildDir).toString()
