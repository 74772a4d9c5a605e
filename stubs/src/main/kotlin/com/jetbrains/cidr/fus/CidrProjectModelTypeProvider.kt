// Stand-in of the host platform: tells which build-system models a project uses, for usage statistics.
package com.jetbrains.cidr.fus

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface CidrProjectModelTypeProvider {
  enum class Type { CMAKE, MAKEFILE, COMPILATION_DATABASE, BAZEL, MESON, WEST }

  fun getTypes(project: Project): Collection<Type>

  companion object {
    @JvmField
    val EP: ExtensionPointName<CidrProjectModelTypeProvider> = ExtensionPointName.create("com.intellij.cidr.projectModelTypeProvider")
  }
}
