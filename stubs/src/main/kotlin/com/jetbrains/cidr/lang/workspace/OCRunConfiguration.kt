// Stand-in of the host platform: a C/C++ run configuration, with its build configuration and target types.
package com.jetbrains.cidr.lang.workspace

import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunProfile

abstract class OCRunConfiguration<BC, T : CidrBuildTarget<*>> : CidrRunProfile, RunConfiguration
