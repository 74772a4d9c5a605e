// Stand-in of the host platform: a project's CMake workspace. A folder with a root CMakeLists.txt is a CMake project,
// loaded when it opens; a (re)load takes the profiles from the CMake settings, puts each profile's generation
// parameters through the registered runner steps, prints the cmake command line (`[process] cmake ...`; cmake is not
// run) and publishes that loading finished: the first load as the workspace's initialization, later ones as reloads.
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener
import com.intellij.util.messages.Topic
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class CMakeProfileInfo(val profile: CMakeSettings.Profile, val generationDir: File)

class CMakeWorkspace(project: Project) : CidrWorkspace(project) {
  val projectPath: Path = Path.of(project.basePath ?: "")

  @Volatile
  var isInitialized: Boolean = false
    private set

  @Volatile
  var profileInfos: List<CMakeProfileInfo> = emptyList()
    private set

  val isCMakeProject: Boolean get() = Files.isRegularFile(projectPath.resolve("CMakeLists.txt"))

  fun getCMakeProfileInfoByName(name: String): CMakeProfileInfo? = profileInfos.firstOrNull { it.profile.name == name }

  fun reload() {
    if (!isCMakeProject) {
      PluginHost.show("cmake", "no CMakeLists.txt in $projectPath: not a CMake project")
      return
    }
    val infos = CMakeSettings.getInstance(project).profiles.map { profile ->
      CMakeProfileInfo(profile, projectPath.resolve(profile.generationDir?.path ?: "cmake-build-${profile.name.lowercase().replace(' ', '-')}").toFile())
    }
    for (info in infos) PluginHost.show("process", cmakeCommandLine(generationParameters(info)).commandLineString)
    profileInfos = infos
    val reloaded = isInitialized
    isInitialized = true
    project.messageBus.syncPublisher(OCWorkspaceListener.TOPIC).workspaceInitializationFinished(true)
    if (reloaded) project.messageBus.syncPublisher(CMakeWorkspaceListener.TOPIC).workspaceReloaded()
    else project.messageBus.syncPublisher(CidrWorkspaceListener.TOPIC).initialized(this)
  }

  /** The parameters that [info]'s profile generates with, after every registered runner step. */
  fun generationParameters(info: CMakeProfileInfo): CMakeRunnerStep.Parameters {
    val arguments = listOfNotNull(info.profile.buildType?.let { "-DCMAKE_BUILD_TYPE=$it" }) + ParametersList.parse(info.profile.generationOptions.orEmpty())
    var parameters = CMakeRunnerStep.Parameters(null, projectPath, info.generationDir.toPath(), arguments, true, emptyMap(), null, true)
    val steps = PluginHost.current.extensions("com.jetbrains.cidr.cpp.cmake.runnerStep", CMakeRunnerStep::class.java)
    for (step in steps) parameters = step.modifyParameters(project, parameters)
    for (step in steps) step.beforeGeneration(project, parameters)
    return parameters
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeWorkspace = project.getService(CMakeWorkspace::class.java)

    /** The cmake command line that generates with [parameters]. */
    @JvmStatic
    fun cmakeCommandLine(parameters: CMakeRunnerStep.Parameters): GeneralCommandLine {
      val dirs = if (parameters.isUseSBSyntax) listOf("-S", parameters.projectDir.toString(), "-B", parameters.outputDir.toString()) else listOf(parameters.projectDir.toString())
      return GeneralCommandLine(listOf("cmake") + parameters.parameters + dirs).apply {
        workDirectory = parameters.outputDir.toFile()
        if (parameters.isPassSystemEnvironment) environment += System.getenv()
        environment += parameters.additionalEnvironment
      }
    }
  }
}

/** What listens to a project's CMake loads (published on the project's bus). */
interface CMakeWorkspaceListener {
  /** The workspace loaded again, after its first load. */
  fun workspaceReloaded() {}

  companion object {
    @JvmField
    val TOPIC: Topic<CMakeWorkspaceListener> = Topic(CMakeWorkspaceListener::class.java)
  }
}
