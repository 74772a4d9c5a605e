// Stand-in of the protocol layer: the project's backend, reached from the front end.
package com.jetbrains.rdclient.services

import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.Solution
import com.jetbrains.rider.projectView.solution

class IdeBackend private constructor(private val project: Project) {
  val solution: Solution get() = project.solution

  companion object {
    @JvmStatic
    fun getInstance(project: Project): IdeBackend = IdeBackend(project)
  }
}
