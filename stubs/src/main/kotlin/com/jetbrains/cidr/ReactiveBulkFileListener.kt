// Stand-in of the host platform: a VFS listener that handles each batch of changes in a coroutine of [scope].
package com.jetbrains.cidr

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.newvfs.BulkFileListenerBackgroundable
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class ReactiveBulkFileListener(private val scope: CoroutineScope, disposable: Disposable) : BulkFileListenerBackgroundable {
  abstract suspend fun processEventsInBackground(events: List<VFileEvent>)

  override fun after(events: List<VFileEvent>) {
    scope.launch { processEventsInBackground(events) }
  }
}
