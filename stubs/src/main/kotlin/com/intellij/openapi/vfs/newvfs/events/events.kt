// Stand-in of the host platform: file change events.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val path: String)

class VFileContentChangeEvent(val file: VirtualFile) : VFileEvent(file.path)
