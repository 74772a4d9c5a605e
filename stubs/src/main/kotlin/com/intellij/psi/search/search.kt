// Stand-in of the host platform: file search by name within a scope; the project scope is the project folder.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.name

class GlobalSearchScope private constructor(val root: Path?) {
  companion object {
    fun projectScope(project: Project): GlobalSearchScope = GlobalSearchScope(project.basePath?.let(Path::of))
  }
}

object FilenameIndex {
  @JvmStatic
  fun getVirtualFilesByName(name: String, scope: GlobalSearchScope): Collection<VirtualFile> =
    scope.root?.let { root -> Files.walk(root).use { paths -> paths.filter { it.name == name }.toList() } }.orEmpty()
      .mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }
}
