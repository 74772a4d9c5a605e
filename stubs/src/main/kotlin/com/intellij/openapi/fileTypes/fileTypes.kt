// Stand-in of the host platform: file types, known by the extensions that plugin.xml `fileType` entries register.
package com.intellij.openapi.fileTypes

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.cpp.fileType.CppFileType
import javax.swing.Icon

interface FileType {
  val name: String
  val description: String
  val defaultExtension: String
  val icon: Icon?
  val isBinary: Boolean
  val isReadOnly: Boolean get() = false

  /** The charset of [file] with [content]; null when the type does not fix one. */
  fun getCharset(file: VirtualFile, content: ByteArray): String? = null
}

object UnknownFileType : FileType {
  override val name: String = "UNKNOWN"
  override val description: String = "Unknown"
  override val defaultExtension: String = ""
  override val icon: Icon? = null
  override val isBinary: Boolean = true
}

class FileTypeManager private constructor() {
  fun getFileTypeByFile(file: VirtualFile): FileType =
    com.intellij.openapi.file.exclude.OverrideFileTypeManager.getInstance().getFileValue(file) ?: getFileTypeByFileName(file.name)

  fun getFileTypeByFileName(fileName: String): FileType {
    val extension = fileName.substringAfterLast('.', "")
    return PluginHost.current.fileTypes().firstOrNull { (extensions, _) -> extension in extensions }?.second
      ?: CppFileType.takeIf { extension.lowercase() in it.extensions } ?: UnknownFileType
  }

  companion object {
    @JvmStatic
    fun getInstance(): FileTypeManager = FileTypeManager()
  }
}

interface SyntaxHighlighter

/** Gives the highlighter of a language's files (EP com.intellij.lang.syntaxHighlighterFactory). */
abstract class SyntaxHighlighterFactory {
  abstract fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter?
}
