// Stand-in of the host platform: a module of a project; the stand-in gives a project one, named after it.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class Module(val project: Project) {
  val name: String get() = project.name
}
