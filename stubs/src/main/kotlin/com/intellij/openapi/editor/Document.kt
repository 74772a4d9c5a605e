// Stand-in of the host platform: a text as an editor holds it: a file's (here always the text on disk), or a console's.
package com.intellij.openapi.editor

import com.intellij.openapi.vfs.VirtualFile

open class Document(val file: VirtualFile?) {
  open val text: String get() = file?.let { String(it.contentsToByteArray()) }.orEmpty()
}
