// Stand-in of the host platform: a file's text as an editor holds it (here always the text on disk).
package com.intellij.openapi.editor

import com.intellij.openapi.vfs.VirtualFile

class Document(val file: VirtualFile) {
  val text: String get() = String(file.contentsToByteArray())
}
