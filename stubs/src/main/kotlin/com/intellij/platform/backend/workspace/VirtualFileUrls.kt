// Stand-in of the host platform: the virtual files of the workspace model's file URLs.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

object VirtualFileUrls {
  @JvmStatic
  fun getVirtualFile(url: VirtualFileUrl): VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(url.url)
}
