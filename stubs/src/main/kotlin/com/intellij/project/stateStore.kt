// Stand-in of the host platform: where a project keeps its files; its base path is the opened folder.
package com.intellij.project

import com.intellij.openapi.project.Project
import java.nio.file.Path

class IProjectStore(val projectBasePath: Path)

val Project.stateStore: IProjectStore get() = IProjectStore(Path.of(basePath!!))
