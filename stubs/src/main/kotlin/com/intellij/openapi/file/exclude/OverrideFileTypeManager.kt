// Stand-in of the host platform: files given a file type by hand, whatever their name; kept in the options file
// (`fileType.override.<path>` = the type's class, a Kotlin object).
package com.intellij.openapi.file.exclude

import com.intellij.idea.PluginHost
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile

class OverrideFileTypeManager private constructor() {
  fun addFile(file: VirtualFile, type: FileType) {
    PluginHost.current.options["fileType.override.${file.path}"] = type.javaClass.name
    PluginHost.show("fileType", "${file.path}: ${type.name}")
  }

  fun getFileValue(file: VirtualFile): FileType? = PluginHost.current.options["fileType.override.${file.path}"]?.let {
    Class.forName(it).getField("INSTANCE").get(null) as FileType
  }

  companion object {
    @JvmStatic
    fun getInstance(): OverrideFileTypeManager = OverrideFileTypeManager()
  }
}
