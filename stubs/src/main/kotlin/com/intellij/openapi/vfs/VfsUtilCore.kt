// Stand-in of the host platform: walks and checks of virtual files.
package com.intellij.openapi.vfs

import com.intellij.util.Processor

object VfsUtilCore {
  /** Hands [root] and what lies under it to [processor], parents first; false on a folder skips what it holds, false
   *  on a file stops the walk. False when the walk was stopped. */
  @JvmStatic
  fun processFilesRecursively(root: VirtualFile, processor: Processor<VirtualFile>): Boolean {
    if (!processor.process(root)) return root.isDirectory
    return root.children.all { processFilesRecursively(it, processor) }
  }
}

object VirtualFileUtil {
  @JvmStatic
  fun isFile(file: VirtualFile): Boolean = file.isValid && !file.isDirectory
}
