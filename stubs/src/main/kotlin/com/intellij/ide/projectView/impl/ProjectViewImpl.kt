// Stand-in of the host platform: the Project view (no window: selecting shows nothing).
package com.intellij.ide.projectView.impl

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.vfs.VirtualFile

class ProjectViewImpl : ProjectView() {
  fun select(element: Any?, file: VirtualFile, requestFocus: Boolean) {}
}
