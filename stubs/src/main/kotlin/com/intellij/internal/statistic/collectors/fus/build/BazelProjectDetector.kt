// Stand-in of the host platform: tells a Bazel project by the build files in its folder.
package com.intellij.internal.statistic.collectors.fus.build

import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

object BazelProjectDetector {
  private val BUILD_FILES = listOf("WORKSPACE", "WORKSPACE.bazel", "MODULE.bazel", "BUILD.bazel")

  @JvmStatic
  fun hasBazelFiles(project: Project): Boolean = project.basePath?.let { base -> BUILD_FILES.any { Files.isRegularFile(Path.of(base, it)) } } ?: false
}
