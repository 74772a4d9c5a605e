// Stand-in of the host platform: a project's CMake workspace. A folder with a root CMakeLists.txt is a CMake project,
// loaded when it opens; a (re)load takes the profiles from the CMake settings, puts each profile's generation
// parameters through the registered runner steps, runs cmake with them (`[process] cmake ...`; a failure's output is
// shown as `[cmake]` lines), reads the targets from cmake's file API reply and publishes that loading finished.
// build() builds a target of a profile with `cmake --build`.
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutput
import com.intellij.idea.PluginHost
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A target of the generated project: the [sources] that build it and the file it makes, if any. */
class CMakeTarget(val name: String, val sources: List<Path>, val artifact: Path?)

/** A profile, with the targets its last generation gave. */
class CMakeProfileInfo(val profile: CMakeSettings.Profile, val generationDir: File, val targets: List<CMakeTarget> = emptyList())

class CMakeWorkspace(private val project: Project) {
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
    profileInfos = infos.map { info -> CMakeProfileInfo(info.profile, info.generationDir, generate(generationParameters(info))) }
    isInitialized = true
    project.messageBus.syncPublisher(OCWorkspaceListener.TOPIC).workspaceInitializationFinished(true)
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

  /** Runs cmake with [parameters], asking its file API for the code model; the targets it gives. */
  private fun generate(parameters: CMakeRunnerStep.Parameters): List<CMakeTarget> {
    Files.createDirectories(parameters.outputDir.resolve(".cmake/api/v1/query")).resolve("codemodel-v2").toFile().createNewFile()
    val output = try {
      run(cmakeCommandLine(parameters), parameters.listener)
    }
    catch (e: ExecutionException) {
      return emptyList<CMakeTarget>().also { PluginHost.show("cmake", "${e.message}") }
    }
    if (output.exitCode != 0) (output.stdout + output.stderr).lines().filter(String::isNotBlank).forEach { PluginHost.show("cmake", it) }
    return readTargets(parameters.outputDir)
  }

  private fun readTargets(outputDir: Path): List<CMakeTarget> {
    val reply = outputDir.resolve(".cmake/api/v1/reply")
    if (!Files.isDirectory(reply)) return emptyList()
    fun JsonElement?.text(): String = this!!.jsonPrimitive.content
    fun read(name: String): JsonObject = Json.parseToJsonElement(Files.readString(reply.resolve(name))).jsonObject
    val index = Files.list(reply).use { files -> files.map { it.fileName.toString() }.filter { it.startsWith("index-") }.toList().maxOrNull() }
                ?: return emptyList()
    val codemodel = read(read(index)["reply"]!!.jsonObject["codemodel-v2"]!!.jsonObject["jsonFile"].text())
    val sourceDir = Path.of(codemodel["paths"]!!.jsonObject["source"].text())
    return codemodel["configurations"]!!.jsonArray.first().jsonObject["targets"]!!.jsonArray.map { read(it.jsonObject["jsonFile"].text()) }.map { target ->
      CMakeTarget(target["name"].text(), target["sources"]?.jsonArray.orEmpty().map { sourceDir.resolve(it.jsonObject["path"].text()).normalize() },
                  target["artifacts"]?.jsonArray?.firstOrNull()?.let { outputDir.resolve(it.jsonObject["path"].text()) })
    }
  }

  /**
   * Builds [target] of [info]'s generation folder (`clean` cleans it) with `cmake --build`, printed as `[process]`;
   * [listener] hears the output. Fails when cmake cannot start.
   */
  @Throws(ExecutionException::class)
  fun build(info: CMakeProfileInfo, target: String, listener: ProcessListener?): ProcessOutput =
    run(GeneralCommandLine("cmake", "--build", info.generationDir.path, "--target", target).apply { workDirectory = info.generationDir }, listener)

  private fun run(commandLine: GeneralCommandLine, listener: ProcessListener?): ProcessOutput {
    PluginHost.show("process", commandLine.commandLineString)
    val handler = BaseProcessHandler(commandLine.createProcess(), commandLine.commandLineString, true)
    listener?.let(handler::addProcessListener)
    return CidrRunProcessUtil.runProcess(handler, EmptyProgressIndicator(), 0)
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
