// Stand-in of the host platform: C/C++ toolchains. There is one, the default: this machine's own, with the gcc and g++
// found on PATH as its C and C++ compilers.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.system.LocalHost
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

interface CPPToolSet {
  enum class Kind { SYSTEM_UNIX_TOOLSET }
}

/** A toolchain as a process environment sees it, on its host machine. */
open class CPPEnvironment(val toolchain: CPPToolchains.Toolchain) {
  val hostMachine: HostMachine get() = LocalHost

  /** [path] as the toolchain's host sees it; the same on this machine. */
  fun toEnvPath(path: String): String = path
}

@Service(Service.Level.APP)
class CPPToolchains {
  class Toolchain(val name: String, val toolSetKind: CPPToolSet.Kind, val cCompiler: Path?, val cppCompiler: Path?)

  val toolchains: List<Toolchain> =
    listOf(Toolchain("Default", CPPToolSet.Kind.SYSTEM_UNIX_TOOLSET, findOnPath("gcc"), findOnPath("g++")))

  val defaultToolchain: Toolchain? get() = toolchains.firstOrNull()

  companion object {
    @JvmStatic
    fun getInstance(): CPPToolchains = service()

    /** The environment of the toolchain named [toolchainName] (the default when null); a missing one is a problem. */
    @JvmStatic
    fun createCPPEnvironment(project: Project?, workingDirectory: File?, toolchainName: String?, problems: EnvironmentProblems,
                             checkEnvironment: Boolean, tracker: Any?): CPPEnvironment? {
      val toolchain = getInstance().toolchains.firstOrNull { toolchainName == null || it.name == toolchainName }
      if (toolchain == null) problems.addProblem("Toolchain '$toolchainName' is not found")
      return toolchain?.let(::CPPEnvironment)
    }

    private fun findOnPath(name: String): Path? = System.getenv("PATH").orEmpty().split(File.pathSeparator)
      .filter(String::isNotEmpty).map { Path.of(it, name) }.firstOrNull(Files::isExecutable)
  }
}

interface CPPToolchainsListener {
  fun toolchainCMakeEnvironmentChanged(toolchains: Set<CPPToolchains.Toolchain>) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CPPToolchainsListener> = Topic(CPPToolchainsListener::class.java)
  }
}
