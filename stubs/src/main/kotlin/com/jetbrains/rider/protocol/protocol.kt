// Stand-in of the protocol layer: the protocol a project talks to its backend through.
package com.jetbrains.rider.protocol

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol

@Suppress("UnusedReceiverParameter")
val Project.protocol: IProtocol get() = IProtocol.instance
