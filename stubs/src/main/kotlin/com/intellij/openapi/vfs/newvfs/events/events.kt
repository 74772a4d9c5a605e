// Stand-in of the host platform: what changed in the virtual file system, as VFS_CHANGES listeners receive it.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

/** A change at [path] (system-independent). */
abstract class VFileEvent(val path: String)

class VFileContentChangeEvent(val file: VirtualFile) : VFileEvent(file.path)
