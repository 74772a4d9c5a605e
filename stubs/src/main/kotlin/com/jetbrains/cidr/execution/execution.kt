// Stand-in of the host platform: C/C++ run profiles, their extensions, and running a process to its end.
package com.jetbrains.cidr.execution

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

interface CidrRunProfile : RunProfile

interface CidrBuildTarget<BC>

class ConfigurationExtensionContext

/** Extends C/C++ run configurations; registered as `cidr.runConfigurationExtension`. */
abstract class CidrRunConfigurationExtensionBase {
  abstract fun isApplicableFor(configuration: OCRunConfiguration<*, *>): Boolean
}

object CidrRunProcessUtil {
  /**
   * Starts [handler] and waits for its end, at most [timeout] ms (none when not positive) and until [indicator] is
   * cancelled; then the process is destroyed. The output read until then.
   */
  @JvmStatic
  fun runProcess(handler: ProcessHandler, indicator: ProgressIndicator, timeout: Int): ProcessOutput {
    val stdout = StringBuffer()
    val stderr = StringBuffer()
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        (if (outputType == ProcessOutputTypes.STDERR) stderr else stdout).append(event.text)
      }
    })
    handler.startNotify()
    val deadline = System.currentTimeMillis() + timeout
    while (!handler.waitFor(50)) {
      if (indicator.isCanceled || timeout > 0 && System.currentTimeMillis() > deadline) {
        handler.destroyProcess()
        handler.waitFor(1000)
        return ProcessOutput(stdout.toString(), stderr.toString(), -1, !indicator.isCanceled, indicator.isCanceled)
      }
    }
    return ProcessOutput(stdout.toString(), stderr.toString(), handler.exitCode!!, false, false)
  }
}
