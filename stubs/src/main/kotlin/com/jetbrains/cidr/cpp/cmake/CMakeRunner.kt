// Stand-in of the host platform: running CMake-based tools (the process really runs; each output line is printed as
// `[cmake] ...`), their errors, and deleting build output.
package com.jetbrains.cidr.cpp.cmake

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.idea.PluginHost
import com.jetbrains.cidr.system.HostMachine
import java.nio.file.Files
import java.nio.file.Path

class CMakeException : Exception {
  constructor(cause: Throwable) : super(cause.message, cause)
  constructor(message: String) : super(message)
}

object CMakeRunner {
  class CMakeOutput

  /** Runs [commandLine] in the generation's output dir; fails with a [ProcessNotCreatedException] cause when it can't start. */
  @JvmStatic
  fun runCMakeBasedTool(parameters: CMakeRunnerStep.Parameters, commandLine: GeneralCommandLine): CMakeOutput {
    Files.createDirectories(parameters.outputDir)
    val process = try {
      commandLine.toProcessBuilder().redirectErrorStream(true).start()
    }
    catch (e: Exception) {
      throw CMakeException(ProcessNotCreatedException(e.message ?: "", e, commandLine))
    }
    val output = process.inputStream.bufferedReader().readLines()
    output.forEach { PluginHost.show("cmake", it) }
    val code = process.waitFor()
    if (code != 0) throw CMakeException(ExecutionException("${commandLine.exePath} exited with code $code"))
    return CMakeOutput()
  }
}

class MachinePath(hostMachine: HostMachine, val path: Path)

object CMakeCoroutinesHelper {
  suspend fun removeFilesSuspend(paths: List<MachinePath>) {
    for (path in paths) {
      PluginHost.show("cmake", "delete ${path.path}")
      path.path.toFile().deleteRecursively()
    }
  }
}
