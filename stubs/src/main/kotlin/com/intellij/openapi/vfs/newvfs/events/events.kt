// Stand-in of the host platform: what changed in the virtual file system, as VFS_CHANGES listeners receive it.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

/** A change at [path] (system-independent). */
abstract class VFileEvent(val path: String)

class VFileContentChangeEvent(file: VirtualFile) : VFileEvent(file.path)

class VFileCreateEvent(path: String) : VFileEvent(path)

class VFileDeleteEvent(file: VirtualFile) : VFileEvent(file.path)

/** A property of [file] changed; a rename when the name changed, from [oldPath]. */
class VFilePropertyChangeEvent(val file: VirtualFile, val isRename: Boolean, val oldPath: String) : VFileEvent(file.path)

class VFileMoveEvent(val oldPath: String, val newPath: String) : VFileEvent(newPath)

class VFileCopyEvent(val newParent: VirtualFile, val newChildName: String) : VFileEvent("${newParent.path}/$newChildName")
