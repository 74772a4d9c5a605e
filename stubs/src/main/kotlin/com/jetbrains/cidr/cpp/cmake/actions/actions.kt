// Stand-in of the host platform: actions on a CMake project.
package com.jetbrains.cidr.cpp.cmake.actions

import com.intellij.openapi.actionSystem.AnAction

abstract class CMakeProjectAction : AnAction()
