// Stand-in of the host platform: the run configuration that debugs a core dump.
package com.jetbrains.cidr.cpp.execution.coredump

import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

class CidrCoreDumpRunConfiguration : OCRunConfiguration<Any, CidrBuildTarget<*>>()
