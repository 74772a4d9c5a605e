// Stand-in of the engine's C/C++ language: the PSI file of a C/C++ source.
package com.jetbrains.rider.cpp.fileType.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

class CppFile(project: Project, virtualFile: VirtualFile) : PsiFile(project, virtualFile)
