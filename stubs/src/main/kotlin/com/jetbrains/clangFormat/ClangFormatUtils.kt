// Stand-in of the host's clang-format support: writes a predefined style's `.clang-format` into the project folder
// (a small table of styles, not the clang-format tool) and takes indent, tab and column values from such a file.
package com.jetbrains.clangFormat

import com.intellij.application.options.CodeStyle
import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import java.nio.file.Files
import java.nio.file.Path

object ClangFormatUtils {
  private val styles = mapOf(
    "llvm" to "BasedOnStyle: LLVM", "google" to "BasedOnStyle: Google", "gnu" to "BasedOnStyle: GNU",
    "microsoft" to "BasedOnStyle: Microsoft", "lldb" to "BasedOnStyle: LLVM",
    "allman" to "BasedOnStyle: LLVM\nIndentWidth: 4\nBreakBeforeBraces: Allman",
    "whitesmiths" to "BasedOnStyle: LLVM\nIndentWidth: 4\nBreakBeforeBraces: Whitesmiths",
    "stroustrup" to "BasedOnStyle: LLVM\nIndentWidth: 4\nBreakBeforeBraces: Stroustrup",
    "kr" to "BasedOnStyle: LLVM\nIndentWidth: 4\nBreakBeforeBraces: Linux",
    "qt" to "BasedOnStyle: LLVM\nIndentWidth: 4\nColumnLimit: 100\nBreakBeforeBraces: Linux",
    "stl" to "BasedOnStyle: LLVM\nIndentWidth: 4\nColumnLimit: 120",
  )

  /** Indent width, tab width, tab use and column limit of each base style. */
  private val bases = mapOf(
    "llvm" to listOf("2", "8", "Never", "80"), "google" to listOf("2", "8", "Never", "80"), "gnu" to listOf("2", "8", "Never", "79"),
    "microsoft" to listOf("4", "4", "Never", "120"), "mozilla" to listOf("2", "8", "Never", "80"), "webkit" to listOf("4", "8", "Never", "0"),
  )

  @JvmStatic
  fun exportPredefinedSettingsToClangFormatFileAndUpdateSettingsFromIt(project: Project, id: String): Boolean {
    val text = styles[id] ?: return false
    val path = Files.writeString(Path.of(project.basePath ?: return false, ".clang-format"), "$text\n")
    applyClangFormatFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!, CodeStyle.getSettings(project))
    return true
  }

  @JvmStatic
  fun fireClangFormatChanged(project: Project): Unit = PluginHost.show("clang-format", "changed in ${project.name}")

  /** Sets [settings] from the `.clang-format` [file]: its base style's values, then the ones it names. */
  @JvmStatic
  fun applyClangFormatFile(file: VirtualFile, settings: CodeStyleSettings) {
    val values = String(file.contentsToByteArray()).lines().mapNotNull { line ->
      line.substringBefore('#').split(':', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() }
    }.toMap()
    val base = bases[values["BasedOnStyle"]?.lowercase()] ?: bases.getValue("llvm")
    settings.indentOptions.INDENT_SIZE = values["IndentWidth"]?.toIntOrNull() ?: base[0].toInt()
    settings.indentOptions.TAB_SIZE = values["TabWidth"]?.toIntOrNull() ?: base[1].toInt()
    settings.indentOptions.USE_TAB_CHARACTER = (values["UseTab"] ?: base[2]) != "Never"
    settings.RIGHT_MARGIN = values["ColumnLimit"]?.toIntOrNull() ?: base[3].toInt()
  }
}
