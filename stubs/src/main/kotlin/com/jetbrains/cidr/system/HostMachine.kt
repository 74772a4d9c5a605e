// Stand-in of the host platform: the machine a toolchain's tools run on; here only this machine (LocalHost).
package com.jetbrains.cidr.system

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.util.system.OS
import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.name

interface HostMachine {
  val isRemote: Boolean

  val os: OS

  fun hasRemoteFS(): Boolean

  val tempDirectory: Path

  /** The processes running on the machine now. */
  val processList: List<ProcessInfo>

  fun getPath(path: String): Path

  /** Sends the signal [signalName] (`TERM` or `SIGTERM`) to process [pid]; the exit code of `kill`. */
  fun sendSignal(pid: Int, signalName: String): Int

  fun createProcessBuilder(): ProcessHandlerBuilder
}

/** A host whose paths map to local ones. */
interface MappedHost : HostMachine {
  val pathMapper: PathMapper
}

interface PathMapper {
  fun canReplaceLocal(path: String): Boolean
}

object LocalHost : HostMachine {
  override val isRemote: Boolean get() = false

  override val os: OS get() = OS.CURRENT

  override fun hasRemoteFS(): Boolean = false

  override val tempDirectory: Path get() = Path.of(System.getProperty("java.io.tmpdir"))

  override val processList: List<ProcessInfo>
    get() = ProcessHandle.allProcesses().map {
      ProcessInfo(it.pid().toInt(), it.info().command().map { c -> Path.of(c).name }.orElse(""), it.info().commandLine().orElse(""))
    }.toList()

  override fun getPath(path: String): Path = Path.of(path)

  override fun sendSignal(pid: Int, signalName: String): Int =
    GeneralCommandLine("kill", "-s", signalName.removePrefix("SIG"), pid.toString()).createProcess().waitFor()

  override fun createProcessBuilder(): ProcessHandlerBuilder = ProcessHandlerBuilder()
}

/** Starts a process on this machine and gives its handler. Colours, a terminal and elevation are not offered here. */
class ProcessHandlerBuilder {
  private var capturedOutput = true
  private var splitToLines = false

  fun withColoredOutput(value: Boolean): ProcessHandlerBuilder = this

  fun withPty(value: Boolean): ProcessHandlerBuilder = this

  fun withElevated(value: Boolean): ProcessHandlerBuilder = this

  /** Without captured output the process's output is dropped. */
  fun withCapturedOutput(value: Boolean): ProcessHandlerBuilder = apply { capturedOutput = value }

  fun withSplitToLines(value: Boolean): ProcessHandlerBuilder = apply { splitToLines = value }

  @Throws(ExecutionException::class)
  fun build(commandLine: GeneralCommandLine): BaseProcessHandler<*> {
    val builder = commandLine.toProcessBuilder()
    if (!capturedOutput) builder.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
    val process = try {
      builder.start()
    }
    catch (e: IOException) {
      throw ExecutionException(e.message, e)
    }
    return BaseProcessHandler(process, commandLine.commandLineString, splitToLines)
  }
}
