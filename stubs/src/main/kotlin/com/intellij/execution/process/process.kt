// Stand-in of the host platform: handlers of processes that really run, their events, output and the process table.
package com.intellij.execution.process

import com.intellij.openapi.util.Key
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class ProcessEvent(val text: String = "", val exitCode: Int = 0)

object ProcessOutputTypes {
  @JvmField
  val STDOUT: Key<String> = Key("stdout")

  @JvmField
  val STDERR: Key<String> = Key("stderr")
}

/** Tells its listeners of a process's output and of its end. */
abstract class ProcessHandler {
  private val listeners = CopyOnWriteArrayList<ProcessListener>()
  private val ended = CountDownLatch(1)

  /** Null while the process runs. */
  @Volatile
  var exitCode: Int? = null
    private set

  fun addProcessListener(listener: ProcessListener) {
    listeners += listener
  }

  /** Starts reading the process and telling the listeners. */
  abstract fun startNotify()

  abstract fun destroyProcess()

  /** Waits at most [timeoutMillis] for the end to be told; true when it was. */
  fun waitFor(timeoutMillis: Long): Boolean = ended.await(timeoutMillis, TimeUnit.MILLISECONDS)

  protected fun notifyTextAvailable(text: String, type: Key<*>): Unit = listeners.forEach { it.onTextAvailable(ProcessEvent(text), type) }

  protected fun notifyProcessTerminated(code: Int) {
    exitCode = code
    listeners.forEach { it.processTerminated(ProcessEvent(exitCode = code)) }
    ended.countDown()
  }
}

/** The handler of an OS [process] started from [commandLine]; with [splitToLines] its output is told a line at a time. */
open class BaseProcessHandler<T : Process>(val process: T, val commandLine: String, private val splitToLines: Boolean = false) :
  ProcessHandler() {
  override fun startNotify() {
    val readers = listOf(process.inputStream to ProcessOutputTypes.STDOUT, process.errorStream to ProcessOutputTypes.STDERR)
      .map { (stream, type) -> thread(isDaemon = true) { read(stream, type) } }
    thread(isDaemon = true) {
      val code = process.waitFor()
      readers.forEach { it.join() }
      notifyProcessTerminated(code)
    }
  }

  private fun read(stream: InputStream, type: Key<*>) {
    val reader = stream.bufferedReader()
    if (splitToLines) return reader.lineSequence().forEach { notifyTextAvailable(it + "\n", type) }
    val buffer = CharArray(8192)
    while (true) {
      val count = reader.read(buffer).takeIf { it >= 0 } ?: return
      notifyTextAvailable(String(buffer, 0, count), type)
    }
  }

  override fun destroyProcess() {
    process.descendants().forEach { it.destroy() }
    process.destroy()
  }

  override fun toString(): String = commandLine
}

/** The handler of a process started from [commandLine] (printed as `[process] <command line>`); the host's settling
 *  waits for those started until they end and their end is told. */
class OSProcessHandler(commandLine: com.intellij.execution.configurations.GeneralCommandLine) :
  BaseProcessHandler<Process>(commandLine.createProcess(), commandLine.commandLineString) {
  init {
    com.intellij.idea.PluginHost.show("process", commandLine.commandLineString)
  }

  override fun startNotify() {
    running.incrementAndGet()
    addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        running.decrementAndGet()
      }
    })
    super.startNotify()
  }

  companion object {
    /** How many started processes have not ended yet. */
    val running: java.util.concurrent.atomic.AtomicInteger = java.util.concurrent.atomic.AtomicInteger()
  }
}

class ProcessOutput(val stdout: String, val stderr: String, val exitCode: Int, val isTimeout: Boolean, val isCancelled: Boolean)

/** A process running on a machine. */
class ProcessInfo(val pid: Int, val executableName: String, val commandLine: String)

/** Waits for the process of [handler] and captures its output. */
class CapturingProcessRunner(private val handler: ProcessHandler) {
  fun runProcess(): ProcessOutput {
    val process = (handler as BaseProcessHandler<*>).process
    val stderr = java.util.concurrent.CompletableFuture.supplyAsync { process.errorStream.bufferedReader().readText() }
    val stdout = process.inputStream.bufferedReader().readText()
    return ProcessOutput(stdout, stderr.get(), process.waitFor(), false, false)
  }
}

class ProcessNotCreatedException(message: String, cause: Throwable?, val commandLine: com.intellij.execution.configurations.GeneralCommandLine) :
  com.intellij.execution.ExecutionException(message, cause)

object ProcessTerminatedListener {
  @JvmStatic
  fun attach(handler: ProcessHandler, project: com.intellij.openapi.project.Project) {}
}
