// Stand-in of the host platform: installing plug-ins from the marketplace. The stand-in has no network: the request is
// printed and nothing is installed.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.idea.PluginHost
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project

fun installAndEnable(project: Project?, pluginIds: Set<PluginId>, showDialog: Boolean = false, selectAllInDialog: Boolean = false,
                     modalityState: ModalityState? = null, onSuccess: () -> Unit) {
  PluginHost.show("plugins", "install requested: ${pluginIds.joinToString()} (no network, nothing installed)")
}
