// Stand-in of the host platform: a project's workspace model, an in-memory entity storage replaced by each update.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.workspace.storage.ImmutableEntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.impl.EntityStorageImpl
import com.intellij.platform.workspace.storage.impl.MutableEntityStorageImpl
import com.intellij.platform.workspace.storage.toBuilder
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

@Service(Service.Level.PROJECT)
class WorkspaceModel {
  @Volatile
  var currentSnapshot: ImmutableEntityStorage = EntityStorageImpl(emptyMap())
    private set

  val virtualFileUrlManager: VirtualFileUrlManager = VirtualFileUrlManager()

  /** Runs [updater] on a copy of the current snapshot and makes the result current. */
  suspend fun update(description: String, updater: (MutableEntityStorage) -> Unit): Unit = synchronized(this) {
    // Here an update only swaps in the new snapshot, while the platform's workspace model also
    // publishes each change to its listeners.
    val builder = currentSnapshot.toBuilder()
    updater(builder)
    currentSnapshot = (builder as MutableEntityStorageImpl).toSnapshot()
  }

  companion object {
    fun getInstance(project: Project): WorkspaceModel = project.service()
  }
}

fun VirtualFile.toVirtualFileUrl(manager: VirtualFileUrlManager): VirtualFileUrl = manager.getOrCreateFromUrl(url)

val VirtualFileUrl.virtualFile: VirtualFile? get() = VirtualFileManager.getInstance().findFileByUrl(url)
