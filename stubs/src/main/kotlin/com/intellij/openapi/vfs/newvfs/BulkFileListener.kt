// Stand-in of the host platform: what listens to changes of the virtual file system (VirtualFileManager.VFS_CHANGES).
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface BulkFileListener {
  fun after(events: List<VFileEvent>) {}
}

/** A listener of VirtualFileManager.VFS_CHANGES_BG, which may handle the changes off the UI thread. */
interface BulkFileListenerBackgroundable : BulkFileListener
