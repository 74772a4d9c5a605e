// Stand-in of the host platform: the run configuration that debugs through a GDB server.
package com.jetbrains.cidr.cpp.execution.gdbserver

import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

class GdbServerRunConfiguration : OCRunConfiguration<Any, CidrBuildTarget<*>>()
