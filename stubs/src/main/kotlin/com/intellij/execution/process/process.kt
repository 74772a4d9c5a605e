// Stand-in of the host platform: running processes and capturing what they print.
package com.intellij.execution.process

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

abstract class ProcessHandler {
  abstract fun destroyProcess()
}

open class BaseProcessHandler<T : Process>(val process: T, val commandLine: GeneralCommandLine) : ProcessHandler() {
  override fun destroyProcess() {
    process.destroy()
  }
}

class ProcessOutput(val stdout: String, val stderr: String, val exitCode: Int)

/** Waits for the process of [handler] and captures its output. */
class CapturingProcessRunner(private val handler: ProcessHandler) {
  fun runProcess(): ProcessOutput {
    val process = (handler as BaseProcessHandler<*>).process
    val stderr = CompletableFuture.supplyAsync { process.errorStream.bufferedReader().readText() }
    val stdout = process.inputStream.bufferedReader().readText()
    return ProcessOutput(stdout, stderr.get(), process.waitFor())
  }
}

class ProcessNotCreatedException(message: String, cause: Throwable?, val commandLine: GeneralCommandLine) : ExecutionException(message, cause)

object ProcessTerminatedListener {
  @JvmStatic
  fun attach(handler: ProcessHandler, project: Project) {}
}
