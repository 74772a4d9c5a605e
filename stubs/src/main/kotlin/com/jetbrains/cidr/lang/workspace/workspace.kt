// Stand-in of the host platform: a project's C/C++ code model: resolve configurations (id, name, variant, compiler
// settings per language and per source file), kept under the model key of the part that made them.
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File

open class OCCompilerSettings {
  var compilerKind: OCCompilerKind? = null
    protected set
  var compilerExecutable: File? = null
    protected set
  var compilerWorkingDir: File? = null
    protected set
  var compilerSwitches: CidrCompilerSwitches? = null

  class ModifiableModel : OCCompilerSettings() {
    fun setCompiler(kind: OCCompilerKind?, executable: File?, workingDir: File?) {
      compilerKind = kind
      compilerExecutable = executable
      compilerWorkingDir = workingDir
    }
  }
}

class OCResolveConfiguration private constructor(val uniqueId: String, val name: String, val variant: String?,
                                                 private val languages: Map<OCLanguageKind, OCCompilerSettings>,
                                                 private val files: Map<VirtualFile, Pair<OCLanguageKind, OCCompilerSettings>>) {
  val enabledLanguageKinds: Set<OCLanguageKind> get() = languages.keys

  val sources: Collection<VirtualFile> get() = files.keys

  fun getDeclaredLanguageKind(file: VirtualFile): OCLanguageKind? = files[file]?.first

  fun getCompilerSettings(kind: OCLanguageKind): OCCompilerSettings = languages[kind] ?: OCCompilerSettings()

  /** The file's own settings when they name a compiler, else those of its language. */
  fun getCompilerSettings(kind: OCLanguageKind, file: VirtualFile): OCCompilerSettings =
    files[file]?.second?.takeIf { it.compilerKind != null } ?: getCompilerSettings(kind)

  class ModifiableModel internal constructor(val uniqueId: String, private val name: String, private val variant: String?) {
    private val languages = LinkedHashMap<OCLanguageKind, OCCompilerSettings.ModifiableModel>()
    private val files = LinkedHashMap<VirtualFile, Pair<OCLanguageKind, OCCompilerSettings.ModifiableModel>>()

    fun getLanguageCompilerSettings(kind: OCLanguageKind): OCCompilerSettings.ModifiableModel =
      languages.getOrPut(kind) { OCCompilerSettings.ModifiableModel() }

    fun addSource(file: VirtualFile, kind: OCLanguageKind): OCCompilerSettings.ModifiableModel =
      OCCompilerSettings.ModifiableModel().also { files[file] = kind to it }

    internal fun build(): OCResolveConfiguration = OCResolveConfiguration(uniqueId, name, variant, languages.toMap(), files.toMap())
  }
}

abstract class OCWorkspace {
  abstract val configurations: List<OCResolveConfiguration>

  abstract fun getConfigurations(modelKey: String): List<OCResolveConfiguration>

  fun getConfigurationById(id: String): OCResolveConfiguration? = configurations.firstOrNull { it.uniqueId == id }

  /** Configurations to add under [modelKey]; on commit they replace what the key had when [clear], else join it. */
  class ModifiableModel internal constructor(private val workspace: OCWorkspaceImpl, private val modelKey: String, private val clear: Boolean) :
    Disposable {
    private val added = mutableListOf<OCResolveConfiguration.ModifiableModel>()

    fun addConfiguration(id: String, name: String, variant: String? = null): OCResolveConfiguration.ModifiableModel =
      OCResolveConfiguration.ModifiableModel(id, name, variant).also { added += it }

    fun preCommit() {}

    fun commit() {
      workspace.commit(modelKey, clear, added.map { it.build() })
    }

    override fun dispose() {}
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): OCWorkspace = OCWorkspaceImpl.getInstanceImpl(project)
  }
}

@Service(Service.Level.PROJECT)
class OCWorkspaceImpl : OCWorkspace() {
  private val byModelKey = LinkedHashMap<String, List<OCResolveConfiguration>>()

  override val configurations: List<OCResolveConfiguration> get() = synchronized(byModelKey) { byModelKey.values.flatten() }

  override fun getConfigurations(modelKey: String): List<OCResolveConfiguration> = synchronized(byModelKey) { byModelKey[modelKey].orEmpty() }

  fun getModifiableModel(modelKey: String, clear: Boolean): ModifiableModel = ModifiableModel(this, modelKey, clear)

  internal fun commit(modelKey: String, clear: Boolean, added: List<OCResolveConfiguration>): Unit = synchronized(byModelKey) {
    byModelKey[modelKey] = (if (clear) emptyList() else byModelKey[modelKey].orEmpty()) + added
  }

  companion object {
    @JvmStatic
    fun getInstanceImpl(project: Project): OCWorkspaceImpl = project.service()
  }
}

object OCWorkspaceInitializationUtil {
  /** Returns once the project's code model is loaded; the stand-in's is loaded from the start. */
  suspend fun awaitOCWorkspaceInitialization(project: Project) {}
}

object OCLanguageKindCalculatorBase {
  /** C for `.c` files, C++ for the other C/C++ sources and headers. */
  @JvmStatic
  fun tryFileTypeAndExtension(project: Project, file: VirtualFile): OCLanguageKind? = when {
    file.extension.equals("c", ignoreCase = true) -> CLanguageKind.C
    OCFileTypeHelpers.isSourceFile(file.name) || OCFileTypeHelpers.isHeaderFile(file.name) -> CLanguageKind.CPP
    else -> null
  }
}

/** Picks the resolve configuration for a file among those that have it, before the host's own pick. */
interface OCResolveConfigurationChooser {
  fun selectPreselectedResolveConfiguration(project: Project, configurations: List<OCResolveConfiguration>): OCResolveConfiguration?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<OCResolveConfigurationChooser> = ExtensionPointName.create("cidr.lang.resolveConfigurationChooser")
  }
}

/** The host's own pick among [configurations]: the first. */
fun selectSuitableResolveConfiguration(configurations: Collection<OCResolveConfiguration>): OCResolveConfiguration? = configurations.firstOrNull()
