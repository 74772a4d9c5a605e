// Stand-in of the host platform: what listens to changes of the virtual file system (VirtualFileManager.VFS_CHANGES).
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface BulkFileListener {
  fun before(events: List<VFileEvent>) {}

  fun after(events: List<VFileEvent>) {}
}
