// Stand-in of the host platform: an agent's test tool (`run-tests <path>`), and the `ext` rows of the C/C++ test
// support (a file's tests, Google Test paths).
package com.intellij.idea

import com.intellij.clion.radler.core.junie.ExecutionResult
import com.intellij.clion.radler.core.junie.FailedToStart
import com.intellij.clion.radler.core.junie.RadTestRunnerService
import com.intellij.clion.radler.core.junie.StartedExecutionResults
import com.intellij.clion.radler.core.psi.RadPsiElement
import com.intellij.clion.radler.testing.toURLSchema
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement
import com.jetbrains.cidr.execution.testing.google.GoogleTestLanguageSupport
import com.jetbrains.rider.model.RadTestFramework
import java.nio.file.Path

/** Runs the tests at [path] (in the project folder, or absolute; it may be gone) and prints what the run gave. */
fun PluginHost.runTests(project: Project, path: String) {
  val nioPath = Path.of(project.basePath!!).resolve(path).normalize()
  // If the file system does not find the path, a VirtualFile is built straight from it, so a
  // deleted path still reaches the test runner. IntelliJ's VirtualFile is abstract and has no such
  // constructor.
  val file = LocalFileSystem.getInstance().findFileByNioFile(nioPath) ?: VirtualFile(nioPath)
  val result: ExecutionResult = runBlockingCancellable { RadTestRunnerService.getInstance(project).runTests(file) }
  out.println("[tests] ${result.javaClass.name.substringAfterLast('.').replace('$', '.')}")
  when (result) {
    is StartedExecutionResults -> {
      result.stdout.lines().filter(String::isNotEmpty).forEach { out.println("[stdout] $it") }
      result.stderr.lines().filter(String::isNotEmpty).forEach { out.println("[stderr] $it") }
      result.tests.forEach { out.println("[test] ${it.javaClass.simpleName} ${it.name}") }
    }
    is FailedToStart.InternalError -> out.println("[tests] ${result.message}")
    is FailedToStart.BuildFailed -> result.buildLog.lines().filter(String::isNotEmpty).forEach { out.println("[build log] $it") }
    else -> {}
  }
}

/** Where [element] stands: its file (in the project folder) and line. */
private fun place(project: Project, element: CidrTestScopeElement): String {
  val psi = element.element as? RadPsiElement ?: return "(no place)"
  val file = psi.containingFile.virtualFile
  val line = String(file.contentsToByteArray()).take(psi.textRange.startOffset).count { it == '\n' } + 1
  return "${Path.of(project.basePath!!).relativize(file.toNioPath())}:$line"
}

internal fun PluginHost.testingExtCalls(project: Project): Map<String, (List<String>) -> Unit> = mapOf(
  "testLanguageSupport" to { args ->
    val file = PsiManager.getInstance(project).findFile(projectFile(project, args[0]))!!
    for (support in extensions("cidr.testing.googleTestLanguageSupport", GoogleTestLanguageSupport::class.java)) {
      out.println("[tests] ${support.getProtocolPrefix()} | separator ${support.getPatternSeparatorInCommandLine()} | indexing ${support.isIndexing(project)}" +
                  " | symbols loaded ${support.areSymbolsLoaded(project)} | tests in ${file.name}: ${support.isAvailable(file)}")
      out.println("[tests] file: ${support.findTestObject(file)}")
      val elements = support.getElementsInFile(file)
      for (element in elements) {
        val testObject = support.findTestObject(element.element)
        out.println("[tests] element ${element.suiteName}.${element.testName} at ${place(project, element)}, test object ${testObject?.suiteName}.${testObject?.testName}")
      }
      for (suite in elements.mapNotNull { it.suiteName }.distinct()) {
        out.println("[tests] suite $suite: ${support.collectTestsInSuite(project, suite).sorted().joinToString()}")
      }
      elements.firstOrNull()?.let { out.println("[tests] has ${it.suiteName}.${it.testName}: ${support.hasTestElement(project, it.suiteName, it.testName)}") }
    }
  },
  "googleTestSupport" to { paths ->
    for (support in extensions("cidr.testing.googleTestLanguageSupport", GoogleTestLanguageSupport::class.java)) {
      for (path in paths) {
        val elements = support.findTestScopeElementsSync(path, "", null, project, GlobalSearchScope.projectScope(project)) { error("no properties") }
        out.println("[gtest] $path: ${elements.joinToString { "${it.suiteName}.${it.testName} at ${place(project, it)}" }.ifEmpty { "no test" }}")
      }
      out.println("[gtest] suites: ${support.collectAllSuiteNames(project, null).sorted().joinToString()}")
    }
    out.println("[gtest] url schema: ${RadTestFramework.GTest.toURLSchema()}")
  },
)
