/*
 * Reads the workspace's C/C++ properties file, turns its first configuration into a workspace
 * entity, and turns that configuration's settings into header search paths, defines, a source file
 * list, a toolchain environment and a compiler. resolveProperties does the reading inside a read
 * action. The other methods are called separately. They share only the project and its base path,
 * which serves as the workspace folder for macro and relative path expansion. Directory walks run
 * on the IO dispatcher and check cancellation in each callback. They enter blocking read actions
 * to find files in the VFS and skip excluded ones. Most problems are recorded in the passed
 * ProblemSetBuilder rather than thrown.
 */
package com.intellij.clion.openfolder.json

import com.intellij.clion.openfolder.CCppPropertiesOptions
import com.intellij.clion.openfolder.findValidCCppProperties
import com.intellij.clion.openfolder.diagnostics.CCppPropertiesParsingFailedProblem
import com.intellij.clion.openfolder.diagnostics.ProblemSetBuilder
import com.intellij.clion.openfolder.diagnostics.RecursiveIncludePathLimitExceededProblem
import com.intellij.clion.openfolder.diagnostics.RelativeCompilerPathProblem
import com.intellij.clion.openfolder.diagnostics.ToolchainCreationFailedProblem
import com.intellij.clion.openfolder.workspace.CCppPropertiesConfiguration
import com.intellij.clion.openfolder.workspace.CCppWorkspaceEntityBuilder
import com.intellij.clion.openfolder.workspace.CCppWorkspaceEntitySource
import com.intellij.clion.openfolder.workspace.createCCppWorkspaceEntity
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.project.stateStore
import com.intellij.util.PathUtil
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.external.tool.HeuristicDetector
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculatorBase
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerResolver
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.FileVisitorBuilder
import kotlin.io.path.isDirectory
import kotlin.io.path.visitFileTree
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class CCppPropertiesResolver(private val project: Project) {
  /**
   * entity is null only when no properties file was found; parsedProperties is also null when the
   * file was found but could not be parsed.
   */
  data class ResolveResult(
    val entity: CCppWorkspaceEntityBuilder?,
    val parsedProperties: CCppProperties?,
  )

  fun getWorkspaceDirectory(): Path {
    return project.stateStore.projectBasePath
  }

  /**
   * Has three outcomes: no file gives both fields null; an unparsable file records a problem and
   * yields a version 0 entity with no configuration; otherwise the entity gets the parsed version
   * and the first configuration.
   */
  suspend fun resolveProperties(diagnostics: ProblemSetBuilder): ResolveResult {
    val (file, parsedProperties) = readAction {
      val file = findValidCCppProperties(getWorkspaceDirectory())
      val properties = file?.let { CCppPropertiesSerializer.deserialize(it) }
      file to properties
    }

    if (file == null) return ResolveResult(null, null)

    // The entity source is tied to the properties file's URL, so both the empty and the full
    // entity are attributed to that file.
    val entitySource = CCppWorkspaceEntitySource(file.toVirtualFileUrl(WorkspaceModel.getInstance(project).virtualFileUrlManager))
    if (parsedProperties == null) {
      diagnostics.addProblem(CCppPropertiesParsingFailedProblem.INSTANCE)
      return ResolveResult(
        entity = createCCppWorkspaceEntity(
          version = 0,
          resolveConfigIdByMergedId = emptyMap(),
          entitySource = entitySource,
        ),
        parsedProperties = null,
      )
    }

    // Only the first configuration is used, and an empty list leaves the entity's configuration
    // null.
    val configuration = parsedProperties.configurations.firstOrNull()
    val newConfiguration = configuration?.let {
      // macFrameworkPath and forcedInclude are expanded to absolute paths here, but includePath is
      // kept raw and is expanded later, entry by entry, through convertIncludePath.
      CCppPropertiesConfiguration(
        name = it.name,
        merge = it.mergeConfigurations,
        includePath = it.includePath,
        defines = it.defines,
        // Replace backslashes so the compiler path is system independent
        compilerPath = PathUtil.toSystemIndependentName(it.compilerPath),
        compilerArgs = it.compilerArgs,
        cStandard = it.cStandard,
        cppStandard = it.cppStandard,
        macFrameworkPath = it.macFrameworkPath.map { path -> replaceMacrosAndRelativePath(path) },
        forcedInclude = it.forcedInclude.map { path -> replaceMacrosAndRelativePath(path) },
      )
    }

    return ResolveResult(
      entity = createCCppWorkspaceEntity(
        version = parsedProperties.version,
        resolveConfigIdByMergedId = emptyMap(),
        entitySource = entitySource,
      ) {
        this.configuration = newConfiguration
      },
      parsedProperties = parsedProperties
    )
  }

  /**
   * With a base of /home/u/proj, "${workspaceFolder}/inc" and "inc" both become
   * "/home/u/proj/inc", while "/usr/include" is returned unchanged. Backslashes are converted
   * after the macro is replaced, so a Windows base path also ends up with forward slashes.
   */
  private fun replaceMacrosAndRelativePath(string: String): String {
    // ${workspaceFolder} is the key for the folder containing the open folder/workspace.
    val stringWithProcessedMacro = PathUtil.toSystemIndependentName(string.replace("\${${WORKSPACE_FOLDER_MACRO_NAME}}", getWorkspaceDirectory().toString()))
    return if (!OSAgnosticPathUtil.isAbsolute(stringWithProcessedMacro)) {
      PathUtil.toSystemIndependentName(getWorkspaceDirectory().toString()) + "/" + stringWithProcessedMacro
    } else {
      stringWithProcessedMacro
    }
  }

  /**
   * Any "*" in the expanded path marks it recursive, so resolveRecursivePaths will expand it into
   * concrete directories. The kind is always SYSTEM.
   */
  fun convertIncludePath(path: String): HeadersSearchPath {
    val replacedPath = replaceMacrosAndRelativePath(path)
    return HeadersSearchPath(
      replacedPath,
      replacedPath.contains("*"),
      HeadersSearchPath.Kind.SYSTEM,
    )
  }

  /**
   * Walks the whole workspace directory on disk, not the VFS. It keeps files whose names look like
   * sources, that the VFS knows, that are not excluded and whose language kind can be determined.
   * The visitor callbacks are plain lambdas, so the read action is entered through
   * runBlockingCancellable.
   */
  suspend fun resolveProjectSources(): Set<Pair<VirtualFile, OCLanguageKind>> {
    val index = ProjectFileIndex.getInstance(project)
    return withContext(Dispatchers.IO) {
      buildSet {
        getWorkspaceDirectory().visitFileTree {
          onVisitFile { file, _ ->
            ensureActive() // Without this it can ignore cancellation
            if (OCFileTypeHelpers.isSourceFile(file.toString())) {
              val (vf, language) = runBlockingCancellable {
                readAction {
                  // Files that are not in IDE's VFS are ignored
                  val nonExcludedFile =
                    VirtualFileManager.getInstance().findFileByNioPath(file)?.takeIf { !index.isExcluded(it) } ?: return@readAction (null to null)
                  val language = OCLanguageKindCalculatorBase.tryFileTypeAndExtension(project, nonExcludedFile)
                  nonExcludedFile to language
                }
              }

              if (vf != null && language != null) {
                add(vf to language)
                return@onVisitFile FileVisitResult.CONTINUE
              }
            }
            return@onVisitFile FileVisitResult.CONTINUE
          }
          // Registers failure handlers so that one unreadable file or directory is logged and
          // skipped instead of ending the walk.
          preventFileFailures(this)
        }
      }
    }
  }

  /**
   * A non-recursive path is returned as it is. Otherwise the walk starts at the fixed prefix
   * before the first wildcard segment and collects each matching directory that is in the VFS and
   * not excluded. Each becomes a non-recursive path of the same kind. With a limit of N, up to N
   * matches are returned; more records a problem and returns an empty list.
   */
  suspend fun resolveRecursivePaths(
    searchPath: HeadersSearchPath,
    diagnostics: ProblemSetBuilder,
    originalPath: String,
  ): List<HeadersSearchPath> {
    val projectIndex = ProjectFileIndex.getInstance(project)
    if (!searchPath.isRecursive) return listOf(searchPath)

    val path = searchPath.path
    val root = extractRoot(path)
    if (!root.isDirectory()) return emptyList()

    val matcher = FileSystems.getDefault().getPathMatcher("glob:${searchPath.path}")
    // The pattern /some/path/** will not match /some/path, so check it explicitly
    val rootMatcher = searchPath.path.takeIf { it.endsWith("/**") }?.let { FileSystems.getDefault().getPathMatcher("glob:${it.removeSuffix("/**")}") }
    var dirCounter = 0
    val result = withContext(Dispatchers.IO) {
      buildList {
        root.visitFileTree {
          onPreVisitDirectory { dir, _ ->
            ensureActive()
            // A directory that fails the glob or is missing from the VFS is not added but is still
            // descended into, so deeper matches are found.
            val matches = when {
              matcher.matches(dir) || rootMatcher?.matches(dir) == true -> {
                runBlockingCancellable {
                  readAction {
                    VirtualFileManager.getInstance().findFileByNioPath(dir)?.let { !projectIndex.isExcluded(it) }
                  }
                } == true
              }
              else -> false
            }

            when {
              matches -> {
                add(HeadersSearchPath(PathUtil.toSystemIndependentName(dir.toString()), false, searchPath.kind))
                // The post-increment compares the old count: with limit N, the walk stops when the
                // (N+2)th match is added. Any count above N triggers the problem below.
                if ((dirCounter++) > CCppPropertiesOptions.recursiveIncludePathLimit) return@onPreVisitDirectory FileVisitResult.TERMINATE
                return@onPreVisitDirectory FileVisitResult.CONTINUE
              }
              else -> return@onPreVisitDirectory FileVisitResult.CONTINUE
            }
          }
          preventFileFailures(this)
        }
      }
    }

    if (dirCounter > CCppPropertiesOptions.recursiveIncludePathLimit) {
      diagnostics.addProblem(RecursiveIncludePathLimitExceededProblem(originalPath))
      return emptyList()
    }

    return result
  }

  /**
   * A file that cannot be accessed is logged and skipped. A directory whose listing failed is
   * logged after its visit and reported as SKIP_SUBTREE.
   */
  private fun CoroutineScope.preventFileFailures(builder: FileVisitorBuilder) {
    with(builder) {
      onVisitFileFailed { file: Path, exc: IOException ->
        ensureActive()
        LOG.warn("Failed to access file $file: ${exc.message}")
        FileVisitResult.SKIP_SUBTREE
      }
      onPostVisitDirectory { dir: Path, exc: IOException? ->
        ensureActive()
        when {
          exc != null -> LOG.warn("Failed during visiting $dir: ${exc.message}")
            .let { FileVisitResult.SKIP_SUBTREE }

          else -> FileVisitResult.CONTINUE
        }
      }
    }
  }

  /**
   * Entries for which parseDefine returns null are dropped. A kept define may have a null value.
   */
  fun resolveDefines(defines: List<String>): List<Pair<String, String?>> {
    return defines.mapNotNull { parseDefine(it)?.let { it.key to it.value } }
  }

  private fun extractRoot(pattern: String): Path {
    val patternPaths = pattern.split('/')
    val wildcardIndexStart = patternPaths.indexOfFirst { '*' in it }
    return when (wildcardIndexStart) {
      -1 -> Paths.get(pattern)
      0 -> error("Path should be absolute, got $pattern")
      else -> Paths.get(patternPaths.take(wildcardIndexStart).joinToString("/"))
    }
  }

  /**
   * Any environment problem is recorded and throwIfHasErrors is called, so problems that count as
   * errors stop here. A null environment that gets past that check fails requireNotNull.
   */
  fun createEnvironment(diagnostics: ProblemSetBuilder, toolchainName: String? = null): CPPEnvironment {
    val problems = EnvironmentProblems()
    val environment = CPPToolchains.createCPPEnvironment(project, getWorkspaceDirectory().toFile(), toolchainName, problems, false, null)
    if (problems.hasProblems()) {
      diagnostics.addProblem(ToolchainCreationFailedProblem(problems))
      diagnostics.throwIfHasErrors()
    }
    return requireNotNull(environment) { "Environment should not be null" }
  }

  /**
   * compilerPath was made system independent in resolveProperties. A relative path records a
   * problem and returns null. An absolute path is paired with the kind resolved for it. With no
   * path, the heuristic detector's result is returned, and that result may be null.
   */
  fun resolveCompiler(cCppProperties: CCppPropertiesConfiguration, env: CPPEnvironment, languageKind: CLanguageKind, diagnostics: ProblemSetBuilder): Pair<Path, OCCompilerKind>? {
    // Compiler path is expected to be absolute.
    // If it is absent, resolve compiler with heuristic detector.
    if (cCppProperties.compilerPath != null) {
      if (!OSAgnosticPathUtil.isAbsolute(cCppProperties.compilerPath)) {
        diagnostics.addProblem(RelativeCompilerPathProblem.INSTANCE)
        return null // Diagnostics is how we report the exception, don't duplicate it
      }
      val path = Paths.get(cCppProperties.compilerPath)
      return path to OCCompilerResolver.resolve(project, path, env)
    }
    return HeuristicDetector.detectCompiler(project, env, languageKind)
  }

  companion object {
    /**
     * Matched in configuration strings in the form ${workspaceFolder} and replaced with the
     * workspace directory.
     */
    private const val WORKSPACE_FOLDER_MACRO_NAME = "workspaceFolder"
    private val LOG = thisLogger()
  }
}
