// Stand-in of the protocol model: the unit tests model. Its backend finds the Google Test macros TEST, TEST_F, TEST_P and
// TYPED_TEST in the text of the project's C/C++ files (not in cmake's generation folders): suite, name and place.
package com.jetbrains.rider.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.VirtualFileUrls
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.cidr.lang.LanguageUtils
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rider.projectView.Solution
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.getProjectModelEntity
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory

enum class RadTestFramework { GTest }

/** A place of a test: the project model id of its file and its range there. */
class RadTestLocation(val file: Int, val range: RdTextRange)

data class RadTestElementModel(val framework: RadTestFramework, val suites: List<String>?, val test: String?, val locations: List<RadTestLocation>?)

/**
 * Which tests to find: those of file [fileId] (else of the solution) whose suite is the first of [suites] and whose
 * name is [test] or the second of [suites] (unless that names an instantiation, `type:`/`data:`).
 */
class RadFindTestParams(framework: RadTestFramework, val fileId: Int?, val suites: Array<String>? = null, val test: String? = null,
                        fullNameResults: Boolean = false, getFromGivenScope: Boolean = false, nameQueryKind: String? = null)

class RadUnitTestsModel(project: Project) {
  val findTests: RdCall<RadFindTestParams, List<RadTestElementModel>> = RdCall { findTests(project, it) }

  /** Counts the changes of the set of tests the backend knows; unset until it tells. */
  val modificationCount: OptProperty<Long> = OptProperty()
}

private val macro = Regex("""^[ \t]*(TEST|TEST_F|TEST_P|TYPED_TEST)[ \t]*\([ \t]*(\w+)[ \t]*,[ \t]*(\w+)[ \t]*\)""", RegexOption.MULTILINE)

private fun findTests(project: Project, params: RadFindTestParams): List<RadTestElementModel> {
  val model = WorkspaceModel.getInstance(project)
  val files = if (params.fileId != null) listOfNotNull(model.getProjectModelEntity(params.fileId)?.url?.let(VirtualFileUrls::getVirtualFile))
              else sources(Path.of(project.basePath ?: return emptyList()))
  val suite = params.suites?.getOrNull(0)
  val test = params.test ?: params.suites?.getOrNull(1)?.takeUnless { it.startsWith("type:") || it.startsWith("data:") }
  return files.flatMap { file ->
    val id = model.getProjectModelEntities(file, project).singleOrNull()?.getId(project) ?: return@flatMap emptyList()
    macro.findAll(String(file.contentsToByteArray())).map {
      val range = RdTextRange(it.groups[1]!!.range.first, it.range.last + 1)
      RadTestElementModel(RadTestFramework.GTest, listOf(it.groupValues[2]), it.groupValues[3], listOf(RadTestLocation(id, range)))
    }.toList()
  }.filter { (suite == null || it.suites!![0] == suite) && (test == null || it.test == test) }
}

/** The C/C++ files under [dir], but in generation folders (those holding a CMakeCache.txt). */
private fun sources(dir: Path): List<VirtualFile> = if (Files.exists(dir.resolve("CMakeCache.txt"))) emptyList() else
  Files.list(dir).use { it.sorted().toList() }.flatMap { path ->
    if (path.isDirectory()) sources(path) else listOfNotNull(LocalFileSystem.getInstance().findFileByNioFile(path)?.takeIf(LanguageUtils.getInstance()::isSupportedFile))
  }

val Solution.radUnitTestsModel: RadUnitTestsModel get() = model()
