// Stand-in of the host platform: nodes of the Project view tree.
package com.intellij.ide.projectView.impl.nodes

import com.intellij.openapi.vfs.VirtualFile

class ProjectViewModuleNode

class PsiDirectoryNode(val virtualFile: VirtualFile?)
