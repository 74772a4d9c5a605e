// Stand-in of the host platform: a debug session and what it runs.
package com.intellij.xdebugger

import com.intellij.execution.configurations.RunProfile

class XDebugSession(val runProfile: RunProfile?)
