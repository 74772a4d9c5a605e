// Stand-in of the host platform: a language server's item in the status bar widget (there is no display), printed.
package com.intellij.platform.lsp.api.lsWidget

import com.intellij.idea.PluginHost
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServer
import javax.swing.Icon

open class LspServerWidgetItem(
  lspServer: LspServer,
  currentFile: VirtualFile?,
  widgetIcon: Icon,
  settingsPageClass: Class<out Configurable>?,
) {
  private val text = "widget ${lspServer.descriptor.presentableName}: settings ${settingsPageClass?.simpleName}"

  /** Prints the item as the widget would show it: the server's name and its settings page. */
  internal fun show(): Unit = PluginHost.show("lsp", text)
}
