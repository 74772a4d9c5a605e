// Stand-in of the host platform: C/C++ toolchains; the default one is the machine's own compilers found on PATH.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.wsl.WSLDistribution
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
}

/** Tools inside a Linux-subsystem distribution. */
class WSL(val wslDistribution: WSLDistribution?) : CPPToolSet() {
  override val isWSL: Boolean get() = true
}

class CPPEnvironment(val toolchain: CPPToolchains.Toolchain) : CidrToolEnvironment() {
  val toolSet: CPPToolSet get() = toolchain.toolSet
}
