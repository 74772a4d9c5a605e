// Stand-in of the host platform: the group in which the debugger lists native processes to attach to.
package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.attach.XAttachProcessPresentationGroup

class CidrNativeAttachPresentationGroup private constructor() : XAttachProcessPresentationGroup {
  override val groupName: String get() = "Native"

  companion object {
    @JvmField
    val INSTANCE: CidrNativeAttachPresentationGroup = CidrNativeAttachPresentationGroup()
  }
}
