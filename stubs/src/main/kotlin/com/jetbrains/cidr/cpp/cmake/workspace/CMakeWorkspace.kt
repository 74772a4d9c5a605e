// Stand-in of the host platform: a project's CMake workspace. A folder with a root CMakeLists.txt is a CMake project,
// loaded when it opens; a (re)load first waits for the registered load dependencies
// (`com.jetbrains.cidr.cpp.cmake.workspaceLoadDependency`), takes the enabled profiles from the CMake settings, puts each
// profile's generation parameters through the registered runner steps, has the project's flavor generate (the plain
// flavor runs cmake, `[process] cmake ...`), reads the targets from cmake's file API reply, commits one C/C++ resolve
// configuration per profile to the code model (each compiled source with its compile group's language and switches,
// compiled by the profile toolchain's gcc or g++) and publishes that loading finished: the first load as the workspace's
// initialization, later ones as reloads. Its chooser picks the active profile's configuration. build() builds a target of
// a profile with `cmake --build`.
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutput
import com.intellij.idea.PluginHost
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurationChooser
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceImpl
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerResolver
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import com.jetbrains.cidr.project.workspace.CidrWorkspaceState
import com.intellij.util.messages.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeoutException

/** A target of the generated project: the [sources] that build it and the file it makes, if any; [compiled] gives each
 *  compiled source's language (`C`, `CXX`) and switches (defines, include paths, flags) as its compile group has them. */
class CMakeTarget(val name: String, val sources: List<Path>, val artifact: Path?, val compiled: Map<Path, Pair<String, List<String>>>)

/** A profile, with the targets its last generation gave. */
class CMakeProfileInfo(val profile: CMakeSettings.Profile, val generationDir: File, val targets: List<CMakeTarget> = emptyList()) {
  /** The environment of the profile's toolchain (the default one when it names none). */
  val environment: CPPEnvironment? get() = CPPToolchains.getInstance().getToolchainByNameOrDefault(profile.toolchainName)?.let(::CPPEnvironment)

  companion object {
    @JvmStatic
    fun collect(project: Project, profiles: List<CMakeSettings.Profile>, check: Boolean, workspace: CMakeWorkspace): List<CMakeProfileInfo> =
      profiles.map { CMakeProfileInfo(it, workspace.projectPath.resolve(it.generationDir?.path ?: "cmake-build-${it.name.lowercase().replace(' ', '-')}").toFile()) }
  }
}

class CMakeWorkspaceReloadTask private constructor(private val kind: String) {
  override fun toString(): String = kind

  companion object {
    @JvmStatic
    fun force(): CMakeWorkspaceReloadTask = CMakeWorkspaceReloadTask("force")

    @JvmStatic
    fun clearCache(): CMakeWorkspaceReloadTask = CMakeWorkspaceReloadTask("clearCache")
  }
}

/** What the workspace waits for before it loads. */
interface FutureProvider<T> {
  fun getFuture(project: Project): CompletableFuture<T>
}

enum class ReloadFlag { RELOAD_ONLY_WHEN_CHANGED }

object CMakeWorkspaceInitializationUtil {
  /** Runs [action] now when the workspace is loaded, else after its next load (unless [parent] goes first). */
  @JvmStatic
  fun runAfterCMakeWorkspaceIsReady(project: Project, parent: Disposable, action: () -> Unit) {
    if (CMakeWorkspace.getInstance(project).isInitialized) return action()
    val connection = project.messageBus.connect(parent)
    connection.subscribe(OCWorkspaceListener.TOPIC, object : OCWorkspaceListener {
      override fun workspaceInitializationFinished(ok: Boolean) {
        connection.disconnect()
        action()
      }
    })
  }
}

class CMakeWorkspace(project: Project) : CidrWorkspace(project) {
  @Volatile
  var projectPath: Path = Path.of(project.basePath ?: "")
    private set

  @Volatile
  var isInitialized: Boolean = false
    private set

  @Volatile
  var profileInfos: List<CMakeProfileInfo> = emptyList()
    private set

  @Volatile
  private var activeReload: Job? = null

  val isCMakeProject: Boolean get() = Files.isRegularFile(projectPath.resolve("CMakeLists.txt"))

  fun getCMakeProfileInfoByName(name: String): CMakeProfileInfo? = profileInfos.firstOrNull { it.profile.name == name }

  fun scheduleReload(task: CMakeWorkspaceReloadTask) {
    PluginHost.show("cmake", "reload ($task)")
    activeReload = project.coroutineScope.launch(Dispatchers.IO) { reload() }
  }

  fun cancelActiveReload() {
    activeReload?.cancel()
  }

  /** Waits at most [timeoutMs] for the scheduled reload to finish. */
  @Throws(TimeoutException::class)
  fun waitForReloadsToFinish(timeoutMs: Int) {
    val reload = activeReload ?: return
    runBlocking { withTimeoutOrNull(timeoutMs.toLong()) { reload.join() } } ?: throw TimeoutException("CMake reload did not finish in $timeoutMs ms")
  }

  /** The project's content root moves to [root]. */
  fun changeContentRootBlocking(root: VirtualFile) {
    projectPath = root.toNioPath()
    PluginHost.show("cmake", "project root: $projectPath")
  }

  /** Loads the project; one load at a time, since loads share the generation folders. */
  @Synchronized
  fun reload() {
    if (!isCMakeProject) {
      PluginHost.show("cmake", "no CMakeLists.txt in $projectPath: not a CMake project")
      return
    }
    for (dependency in PluginHost.current.extensions("com.jetbrains.cidr.cpp.cmake.workspaceLoadDependency", FutureProvider::class.java)) {
      dependency.getFuture(project).get()
    }
    val infos = CMakeProfileInfo.collect(project, CMakeSettings.getInstance(project).activeProfiles, false, this)
    val flavor = CMakeProjectFlavorService.getInstance(project).flavor
    var ok = true
    for (info in infos) {
      try {
        val parameters = generationParameters(info)
        // cmake's file API writes the code model where the generation asks for it.
        Files.createDirectories(parameters.outputDir.resolve(".cmake/api/v1/query")).resolve("codemodel-v2").toFile().createNewFile()
        flavor.generate(project, parameters)
      }
      catch (e: Exception) {
        PluginHost.show("cmake", "${info.profile.name}: ${e.message}")
        ok = false
      }
    }
    profileInfos = infos.map { CMakeProfileInfo(it.profile, it.generationDir, readTargets(it.generationDir.toPath())) }
    commitResolveConfigurations()
    val reloaded = isInitialized
    isInitialized = true
    project.messageBus.syncPublisher(OCWorkspaceListener.TOPIC).workspaceInitializationFinished(ok)
    if (reloaded) project.messageBus.syncPublisher(CMakeWorkspaceListener.TOPIC).workspaceReloaded()
    else {
      CidrWorkspaceManager.getInstance(project).setState(this, CidrWorkspaceState.Loaded)
      project.messageBus.syncPublisher(CidrWorkspaceListener.TOPIC).initialized(this)
    }
  }

  /** Replaces the configurations under [MODEL_KEY] with one a profile: id and name the profile's, variant its build type. */
  private fun commitResolveConfigurations() {
    val model = OCWorkspaceImpl.getInstanceImpl(project).getModifiableModel(MODEL_KEY, true)
    for (info in profileInfos) {
      val configuration = model.addConfiguration(info.profile.name, info.profile.name, info.profile.buildType?.ifEmpty { null })
      val environment = info.environment ?: continue
      for ((path, group) in info.targets.flatMap { it.compiled.entries }) {
        val kind = mapOf("C" to CLanguageKind.C, "CXX" to CLanguageKind.CPP)[group.first] ?: continue
        val compiler = (if (kind == CLanguageKind.C) environment.toolchain.cCompiler else environment.toolchain.cppCompiler) ?: continue
        val file = LocalFileSystem.getInstance().findFileByNioFile(path) ?: continue
        // A language's own settings are those of its first compile group.
        val language = configuration.getLanguageCompilerSettings(kind).takeIf { it.compilerKind == null }
        for (settings in listOfNotNull(configuration.addSource(file, kind), language)) {
          settings.setCompiler(OCCompilerResolver.resolve(project, compiler, environment), compiler.toFile(), info.generationDir)
          settings.compilerSwitches = CidrCompilerSwitches(group.second)
        }
      }
    }
    model.commit()
  }

  /** The parameters that [info]'s profile generates with, after every registered runner step. */
  fun generationParameters(info: CMakeProfileInfo): CMakeRunnerStep.Parameters {
    val arguments = listOfNotNull(info.profile.buildType?.ifEmpty { null }?.let { "-DCMAKE_BUILD_TYPE=$it" }) +
                    ParametersList.parse(info.profile.generationOptions.orEmpty())
    var parameters = CMakeRunnerStep.Parameters(info.environment!!, projectPath, info.generationDir.toPath(), arguments, true, emptyMap(), null, true)
    val steps = PluginHost.current.extensions("com.jetbrains.cidr.cpp.cmake.runnerStep", CMakeRunnerStep::class.java)
    for (step in steps) parameters = step.modifyParameters(project, parameters)
    for (step in steps) step.beforeGeneration(project, parameters)
    return parameters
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
      val sources = target["sources"]?.jsonArray.orEmpty().map { it.jsonObject }
      val groups = target["compileGroups"]?.jsonArray.orEmpty().map { it.jsonObject }.map { group ->
        group["language"].text() to group["defines"]?.jsonArray.orEmpty().map { "-D" + it.jsonObject["define"].text() } +
          group["includes"]?.jsonArray.orEmpty().map { it.jsonObject }.flatMap {
            if (it["isSystem"]?.jsonPrimitive?.boolean == true) listOf("-isystem", it["path"].text()) else listOf("-I" + it["path"].text())
          } +
          group["compileCommandFragments"]?.jsonArray.orEmpty().flatMap { ParametersList.parse(it.jsonObject["fragment"].text()).toList() }
      }
      CMakeTarget(target["name"].text(), sources.map { sourceDir.resolve(it["path"].text()).normalize() },
                  target["artifacts"]?.jsonArray?.firstOrNull()?.let { outputDir.resolve(it.jsonObject["path"].text()) },
                  sources.filter { it["compileGroupIndex"] != null }.associate { sourceDir.resolve(it["path"].text()).normalize() to groups[it["compileGroupIndex"]!!.jsonPrimitive.int] })
    }
  }

  /** Builds [target] of [info]'s generation folder (`clean` cleans it) with `cmake --build`; [listener] hears the output. */
  @Throws(ExecutionException::class)
  fun build(info: CMakeProfileInfo, target: String, listener: ProcessListener?): ProcessOutput =
    runCMake(GeneralCommandLine("cmake", "--build", info.generationDir.path, "--target", target).apply { workDirectory = info.generationDir }, listener)

  /** Runs cmake's [commandLine] to its end, printed as `[process]`; [listener] hears the output. Fails when it cannot start. */
  @Throws(ExecutionException::class)
  fun runCMake(commandLine: GeneralCommandLine, listener: ProcessListener?): ProcessOutput {
    PluginHost.show("process", commandLine.commandLineString)
    val handler = BaseProcessHandler(commandLine.createProcess(), commandLine.commandLineString, true)
    listener?.let(handler::addProcessListener)
    return CidrRunProcessUtil.runProcess(handler, EmptyProgressIndicator(), 0)
  }

  companion object {
    /** The code model key of the workspace's resolve configurations. */
    const val MODEL_KEY: String = "CMakeWorkspace"

    @JvmStatic
    fun getInstance(project: Project): CMakeWorkspace = project.getService(CMakeWorkspace::class.java)

    suspend fun getInstanceAsync(project: Project): CMakeWorkspace = project.serviceAsync()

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

/** The CMake workspace's own pick of a file's resolve configuration: the active (first enabled) profile's, when offered. */
class CMakeResolveConfigurationChooser : OCResolveConfigurationChooser {
  override fun selectPreselectedResolveConfiguration(project: Project, configurations: List<OCResolveConfiguration>): OCResolveConfiguration? {
    val active = CMakeWorkspace.getInstance(project).profileInfos.firstOrNull()?.profile?.name ?: return null
    return OCWorkspace.getInstance(project).getConfigurations(CMakeWorkspace.MODEL_KEY).firstOrNull { it.uniqueId == active }?.takeIf { it in configurations }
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
