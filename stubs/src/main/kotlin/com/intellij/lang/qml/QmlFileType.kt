// Stand-in of the host platform: the QML file type (`.qml`), which the host's QML support registers.
package com.intellij.lang.qml

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

object QmlFileType : FileType {
  override val name: String = "QML"
  override val description: String = "QML"
  override val defaultExtension: String = "qml"
  override val icon: Icon? = null
  override val isBinary: Boolean = false
}
