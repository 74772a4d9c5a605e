// Stand-in of the host platform: a text editor (the stand-in has no editors to open).
package com.intellij.openapi.editor

interface Editor {
  val document: Document
}
