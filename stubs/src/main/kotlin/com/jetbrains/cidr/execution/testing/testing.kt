// Stand-in of the host platform: C/C++ test support. Each framework's language support finds tests; a scope element
// is a file, a suite or a test to run; the producer makes the configuration that runs a file's tests: its CMake target
// with a filter of their names.
package com.jetbrains.cidr.execution.testing

import com.intellij.execution.Location
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import java.util.function.Predicate

interface CidrTestLanguageSupport {
  fun getProtocolPrefix(): String
  fun getPatternSeparatorInCommandLine(): String
  fun getProjectSourcesScope(project: Project): GlobalSearchScope
  fun isAvailable(file: PsiFile?): Boolean
  fun findTestObject(element: PsiElement?): CidrTestScopeElement?
  fun getElementsInFile(file: PsiFile): Collection<CidrTestScopeElement>
  fun getLocationSafe(project: Project, findLocationsInScope: Computable<MutableList<Location<PsiElement>>>): MutableList<Location<PsiElement>>
  fun isIndexing(project: Project): Boolean
  fun areSymbolsLoaded(project: Project): Boolean
  fun getLocationCacheModificationTracker(project: Project): ModificationTracker
  fun hasTestElement(project: Project, suite: String?, test: String?): Boolean
  fun collectTestsInSuite(project: Project, suitePath: String?): Set<String>
}

object CidrTestNoIndexSupport {
  /** The test object kept for [element] from an earlier run; the stand-in keeps none. */
  @JvmStatic
  fun findCachedTestObject(element: PsiElement?, prefix: String): CidrTestScopeElement? = null
}

/** A file, a suite or a test to run. */
interface CidrTestScopeElement {
  val suiteName: String?
  val testName: String?
  val element: PsiElement?

  companion object {
    const val SEPARATOR: String = "/"
  }
}

class CidrTestScopeElementImpl(override val suiteName: String?, override val testName: String?, override val element: PsiElement?,
                               private val name: () -> String) : CidrTestScopeElement {
  abstract class AbstractPropertiesGenerator

  override fun toString(): String = name()

  companion object {
    @JvmStatic
    fun createTestScopeElementForFile(file: PsiFile, name: () -> String): CidrTestScopeElement = CidrTestScopeElementImpl(null, null, file, name)
  }
}

class CidrTestScopeService(private val project: Project) {
  /** Which folders may hold tests: all but the CMake generation folders. */
  fun getTestCandidateChecker(): Predicate<PsiDirectory>? = Predicate { directory ->
    CMakeWorkspace.getInstance(project).profileInfos.none { it.generationDir.toPath() == directory.virtualFile.toNioPath() }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CidrTestScopeService = project.getService(CidrTestScopeService::class.java)
  }
}

/** Makes the configuration that runs the tests the [languageSupports] find in a file, with the CMake target that builds it. */
abstract class CidrTestWithScopeElementsRunConfigurationProducer : RunConfigurationProducer<CMakeAppRunConfiguration>() {
  protected abstract val languageSupports: List<CidrTestLanguageSupport>

  /** The test program's arguments that run the tests that [pattern] names. */
  protected abstract fun programParameters(pattern: String): List<String>

  override fun createConfigurationFromContext(context: ConfigurationContext): ConfigurationFromContext? {
    val file = context.location.psiElement.containingFile ?: return null
    val info = CMakeWorkspace.getInstance(file.project).profileInfos.firstOrNull() ?: return null
    val target = info.targets.firstOrNull { file.virtualFile.toNioPath() in it.sources } ?: return null
    val support = languageSupports.firstOrNull { it.isAvailable(file) } ?: return null
    val pattern = support.getElementsInFile(file).map { "${it.suiteName}.${it.testName}" }.distinct().joinToString(support.getPatternSeparatorInCommandLine())
    val configuration = CMakeAppRunConfiguration(target.name, programParameters(pattern))
    return ConfigurationFromContext(RunnerAndConfigurationSettings(configuration, "All in ${file.name}", file.project))
  }
}
