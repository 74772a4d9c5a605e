// Stand-in of the host platform: language servers. Opening a file asks each registered server support provider
// (`com.intellij.platform.lsp.serverSupportProvider`) whether to start a server; the stand-in prints the command line
// of each server it starts (`[lsp] start <name>: <command line>`), the features it turns off and its provider's status
// widget item (`[lsp] widget <name>: settings <page class>`), but speaks no protocol, so it launches no process.
package com.intellij.platform.lsp.api

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.customization.LspCustomization
import com.intellij.platform.lsp.api.lsWidget.LspServerWidgetItem

interface LspServerSupportProvider {
  fun fileOpened(project: Project, file: VirtualFile, serverStarter: LspServerStarter)

  fun createLspServerWidgetItem(lspServer: LspServer, currentFile: VirtualFile?): LspServerWidgetItem?

  fun interface LspServerStarter {
    fun ensureServerStarted(descriptor: LspServerDescriptor)
  }
}

abstract class LspServerDescriptor(val project: Project, val presentableName: String) {
  abstract fun isSupportedFile(file: VirtualFile): Boolean

  @Throws(ExecutionException::class)
  abstract fun createCommandLine(): GeneralCommandLine

  open val lspCustomization: LspCustomization get() = LspCustomization()
}

abstract class ProjectWideLspServerDescriptor(project: Project, presentableName: String) : LspServerDescriptor(project, presentableName)

/** A started server: the provider that asked for it and its descriptor. */
class LspServer internal constructor(
  val providerClass: Class<out LspServerSupportProvider>,
  val descriptor: LspServerDescriptor,
)

class LspServerManager(private val project: Project) {
  private val openFiles = LinkedHashSet<VirtualFile>()
  private val servers = mutableListOf<LspServer>()

  /** The host calls this when [file] is opened in an editor. */
  fun fileOpened(file: VirtualFile) {
    synchronized(openFiles) { openFiles += file }
    val asked = providers().count { fileOpened(it, file) }
    if (asked == 0) PluginHost.show("lsp", "no language server for ${file.name}")
  }

  /** Stops the servers of [providerClass], then lets it start them again for the open files. */
  fun stopAndRestartIfNeeded(providerClass: Class<out LspServerSupportProvider>) {
    PluginHost.show("lsp", "restart requested: ${providerClass.simpleName}")
    val stopped = synchronized(servers) { servers.filter { it.providerClass == providerClass }.also { servers -= it.toSet() } }
    for (server in stopped) PluginHost.show("lsp", "stop ${server.descriptor.presentableName}")
    val provider = providers().firstOrNull { it.javaClass == providerClass } ?: return
    for (file in synchronized(openFiles) { openFiles.toList() }) fileOpened(provider, file)
  }

  /** Whether [provider] asked to start a server for [file]. */
  private fun fileOpened(provider: LspServerSupportProvider, file: VirtualFile): Boolean {
    var asked = false
    provider.fileOpened(project, file) { descriptor ->
      asked = true
      ensureStarted(provider.javaClass, descriptor)?.let { provider.createLspServerWidgetItem(it, file)?.show() }
    }
    return asked
  }

  /** The server started now, or null when it already runs or cannot start. */
  private fun ensureStarted(providerClass: Class<out LspServerSupportProvider>, descriptor: LspServerDescriptor): LspServer? = synchronized(servers) {
    if (servers.any { it.providerClass == providerClass && it.descriptor.javaClass == descriptor.javaClass }) return null
    val name = descriptor.presentableName
    val commandLine = try {
      descriptor.createCommandLine()
    }
    catch (e: ExecutionException) {
      PluginHost.show("lsp", "cannot start $name: ${e.message}")
      return null
    }
    val server = LspServer(providerClass, descriptor)
    servers += server
    PluginHost.show("lsp", "start $name: ${commandLine.commandLineString}")
    val off = descriptor.lspCustomization.disabledFeatures()
    if (off.isNotEmpty()) PluginHost.show("lsp", "$name features off: ${off.joinToString()}")
    server
  }

  private fun providers(): List<LspServerSupportProvider> =
    PluginHost.current.extensions("com.intellij.platform.lsp.serverSupportProvider", LspServerSupportProvider::class.java)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): LspServerManager = project.getService(LspServerManager::class.java)
  }
}
