// Stand-in of the host platform: editors. There is no display: opening an editor prints `[editor] <path>`.
package com.intellij.openapi.fileEditor

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** An editor of a file, as the host hands it to banners. */
interface FileEditor

/** A place in a file to go to; going there opens the file's editor. */
class OpenFileDescriptor(private val project: Project, val file: VirtualFile) {
  fun navigateInEditor(project: Project, requestFocus: Boolean) {
    PluginHost.show("editor", file.path)
  }
}
