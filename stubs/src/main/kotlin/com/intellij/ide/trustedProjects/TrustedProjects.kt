// Stand-in of the host platform: project trust. The stand-in opens only the folder it is given, so that folder is trusted.
package com.intellij.ide.trustedProjects

import com.intellij.openapi.project.Project

object TrustedProjects {
  @JvmStatic
  fun isProjectTrusted(project: Project): Boolean = true
}
