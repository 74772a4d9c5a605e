// Stand-in of the host platform: search scopes; the project scope is the project folder.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import java.nio.file.Path

class GlobalSearchScope private constructor(val root: Path?) {
  companion object {
    @JvmStatic
    fun projectScope(project: Project): GlobalSearchScope = GlobalSearchScope(project.basePath?.let(Path::of))
  }
}
