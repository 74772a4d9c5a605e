/*
 * Tags entities as coming from the given file URL; equality follows that URL.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

data class CCppWorkspaceEntitySource(override val virtualFileUrl: VirtualFileUrl) :
  EntitySource
