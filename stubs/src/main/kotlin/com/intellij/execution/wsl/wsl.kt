// Stand-in of the host platform: Linux-subsystem distributions and their paths, computed from the path text.
package com.intellij.execution.wsl

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project

class WSLCommandLineOptions

class WSLDistribution(val msId: String) {
  /** The subsystem's version of this distribution: unknown (-1), as no Linux subsystem runs here. */
  val version: Int get() = -1

  /** Where this distribution sees [windowsPath]: a drive path under `/mnt/<drive>`, a UNC path into it as its own path. */
  fun getWslPath(windowsPath: String): String? {
    WslPath.parseWindowsUncPath(windowsPath)?.let { return if (it.distribution.msId.equals(msId, true)) it.linuxPath else null }
    val drive = Regex("""([A-Za-z]):([\\/].*)?""").matchEntire(windowsPath) ?: return null
    return "/mnt/${drive.groupValues[1].lowercase()}${drive.groupValues[2].replace('\\', '/')}"
  }

  /** Makes [commandLine] run inside this distribution: `wsl.exe --distribution <id> --exec <command>`. */
  @Throws(ExecutionException::class)
  fun patchCommandLine(commandLine: GeneralCommandLine, project: Project?, options: WSLCommandLineOptions): GeneralCommandLine {
    listOf("--distribution", msId, "--exec", commandLine.exePath).forEachIndexed(commandLine.parametersList::addAt)
    commandLine.exePath = "wsl.exe"
    return commandLine
  }
}

class WslPath(val distribution: WSLDistribution, val linuxPath: String) {
  companion object {
    /** `\\wsl$\<distribution>\path` or `\\wsl.localhost\<distribution>\path`; null for any other path. */
    @JvmStatic
    fun parseWindowsUncPath(path: String): WslPath? {
      val match = Regex("""(?i)[\\/]{2}(?:wsl\$|wsl\.localhost)[\\/]([^\\/]+)(.*)""").matchEntire(path) ?: return null
      return WslPath(WSLDistribution(match.groupValues[1]), match.groupValues[2].replace('\\', '/').ifEmpty { "/" })
    }
  }
}
