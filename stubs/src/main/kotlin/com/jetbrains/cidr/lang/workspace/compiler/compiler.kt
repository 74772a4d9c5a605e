// Stand-in of the host platform: compilers, their switches and the information collected from them. Compiler kinds are
// told by file name; every kind takes GCC-style switches. Collecting compiler information reports nothing.
package com.jetbrains.cidr.lang.workspace.compiler

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import java.nio.file.Path

/**
 * Whatever the kind, switches are appended to the wrapped CidrSwitchBuilder in call order. Any
 * file name containing clang is checked before the GCC pattern, so clang-cl gives CLANG, while
 * x86_64-linux-gnu-g++-12 matches the prefix, g++ and version suffix as GCC.
 */
enum class OCCompilerKind {
  GCC, CLANG, UNKNOWN;

  fun getSwitchBuilder(builder: CidrSwitchBuilder): CompilerSwitchBuilder = CompilerSwitchBuilder(builder)
}

class CompilerSwitchBuilder(private val builder: CidrSwitchBuilder) {
  fun withForceInclude(path: String): CompilerSwitchBuilder = apply { builder.addAll(listOf("-include", path)) }

  fun withMacro(name: String, value: String?): CompilerSwitchBuilder = apply { builder.addAll(listOf("-D$name" + (value?.let { "=$it" } ?: ""))) }

  fun withFrameworkSearchPath(path: String): CompilerSwitchBuilder = apply { builder.addAll(listOf("-F$path")) }

  fun withLanguageStandard(standard: OCLanguageStandard): CompilerSwitchBuilder = apply { builder.addAll(listOf("-std=${standard.id}")) }

  fun withSwitches(switches: List<String>): CompilerSwitchBuilder = apply { builder.addAll(switches) }

  fun withSwitches(switches: CidrCompilerSwitches): CompilerSwitchBuilder = apply { builder.addAll(switches.list) }

  fun withHeaderSearchPath(path: HeadersSearchPath): CompilerSwitchBuilder = apply { builder.addAll(listOf("-isystem", path.path)) }

  fun build(): CidrCompilerSwitches = builder.build()
}

object OCCompilerResolver {
  private val GCC = Regex("(.*-)?(gcc|g\\+\\+|cc|c\\+\\+)(-[0-9.]+)?(\\.exe)?")

  @JvmStatic
  fun resolve(project: Project, compiler: Path, environment: CPPEnvironment): OCCompilerKind {
    val name = compiler.fileName?.toString().orEmpty()
    return when {
      "clang" in name -> OCCompilerKind.CLANG
      GCC.matches(name) -> OCCompilerKind.GCC
      else -> OCCompilerKind.UNKNOWN
    }
  }
}

class CompilerInfoCache {
  fun createSession(indicator: ProgressIndicator): Session = Session()

  class Session {
    fun schedule(id: String, configuration: OCResolveConfiguration.ModifiableModel, environment: CPPEnvironment, workingDirectory: String) {}

    fun waitForAll(messages: MultiMap<String, Message>) {}

    fun dispose() {}
  }

  class Message(val type: Type, val text: String) {
    enum class Type { ERROR, WARNING }
  }
}
