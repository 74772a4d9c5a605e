// Stand-in of the host platform: a group of processes in the attach list.
package com.intellij.xdebugger.attach

interface XAttachProcessPresentationGroup {
  val groupName: String
}
