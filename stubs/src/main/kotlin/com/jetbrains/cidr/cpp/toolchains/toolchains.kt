// Stand-in of the host platform: C/C++ toolchains; the default one is the machine's own compilers found on PATH. The
// product's customizer and the first-start setup mark.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.PluginHost
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

@Service
class CPPToolchains {
  /** The machine's own toolchain while gcc or g++ is on PATH; else none. */
  val defaultToolchain: Toolchain?
    get() = Toolchain("Default", CPPToolSet()).takeIf {
      System.getenv("PATH").orEmpty().split(File.pathSeparator).any { dir -> listOf("gcc", "g++").any { Files.isExecutable(Path.of(dir, it)) } }
    }

  class Toolchain(val name: String, val toolSet: CPPToolSet)

  companion object {
    @JvmStatic
    fun getInstance(): CPPToolchains = service()
  }
}

/** The tools of a toolchain; this machine's own unless a subclass says otherwise. */
open class CPPToolSet {
  open val isWSL: Boolean get() = false

  enum class Kind { SYSTEM_UNIX_TOOLSET }
}

/** Tools inside a Linux-subsystem distribution. */
class WSL(val wslDistribution: WSLDistribution?) : CPPToolSet() {
  override val isWSL: Boolean get() = true
}

class CPPEnvironment(val toolchain: CPPToolchains.Toolchain) : CidrToolEnvironment() {
  val toolSet: CPPToolSet get() = toolchain.toolSet
}

/** What the product allows in the toolchain settings (EP cidr.toolchainsCustomizer). */
abstract class ToolchainsCustomizer {
  open val isRemoteToolchainsEnabled: Boolean get() = false

  open fun hasBundledTools(): Boolean = false

  open fun isAvailable(kind: CPPToolSet.Kind): Boolean = true
}

/** The toolchain settings page. */
class CPPToolchainsConfigurable private constructor() {
  companion object {
    /** Marks the first-start toolchain setup as done; it is kept in the options file. */
    @JvmStatic
    fun markHadInitialConfiguration() {
      PropertiesComponent.getInstance().setValue("toolchains.had.initial.configuration", true)
      PluginHost.show("toolchains", "initial configuration marked as done")
    }
  }
}
