// Stand-in of the host's clang-format support: hands on to the clang-format tool for a predefined style's `.clang-format`
// text and for the indent, tab and column values that such a file resolves to.
package com.jetbrains.clangFormat

import com.intellij.application.options.CodeStyle
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import java.nio.file.Files
import java.nio.file.Path

object ClangFormatUtils {
  /** What `clang-format --style=<style> --dump-config` prints, or null when clang-format refuses the style. */
  private fun dumpConfig(style: String): String? {
    val process = GeneralCommandLine("clang-format", "--style=$style", "--dump-config").createProcess()
    val text = process.inputStream.bufferedReader().readText()
    return text.takeIf { process.waitFor() == 0 }
  }

  @JvmStatic
  fun exportPredefinedSettingsToClangFormatFileAndUpdateSettingsFromIt(project: Project, id: String): Boolean {
    val text = dumpConfig(id) ?: return false
    val path = Files.writeString(Path.of(project.basePath ?: return false, ".clang-format"), text)
    applyClangFormatFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!, CodeStyle.getSettings(project))
    return true
  }

  @JvmStatic
  fun fireClangFormatChanged(project: Project): Unit = PluginHost.show("clang-format", "changed in ${project.name}")

  /** Sets [settings] from the `.clang-format` [file] as clang-format resolves it; a file clang-format rejects sets nothing. */
  @JvmStatic
  fun applyClangFormatFile(file: VirtualFile, settings: CodeStyleSettings) {
    val values = (dumpConfig("file:${file.path}") ?: return).lines().mapNotNull { line ->
      line.split(':', limit = 2).takeIf { it.size == 2 && !line.startsWith(' ') }?.let { it[0] to it[1].trim() }
    }.toMap()
    settings.indentOptions.INDENT_SIZE = values.getValue("IndentWidth").toInt()
    settings.indentOptions.TAB_SIZE = values.getValue("TabWidth").toInt()
    settings.indentOptions.USE_TAB_CHARACTER = values.getValue("UseTab") != "Never"
    settings.RIGHT_MARGIN = values.getValue("ColumnLimit").toInt()
  }
}
