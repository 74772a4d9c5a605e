// Stand-in of the host platform: code style settings. Each settings object holds the custom settings that registered
// providers (EP com.intellij.codeStyleSettingsProvider) create, plus the host's clang-format settings; the project's
// settings are read from `<project>/.idea/codeStyles/Project.xml` (one child element per custom settings tag).
package com.intellij.psi.codeStyle

import com.intellij.idea.PluginHost
import com.intellij.idea.loadElement
import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker
import com.jetbrains.clangFormat.settings.ClangFormatSettings
import org.jdom.Element
import java.nio.file.Files
import java.nio.file.Path

data class IndentOptions(var INDENT_SIZE: Int = 4, var TAB_SIZE: Int = 4, var USE_TAB_CHARACTER: Boolean = false)

open class CodeStyleSettings protected constructor(base: CodeStyleSettings?) {
  constructor() : this(null)

  val customSettings: List<CustomCodeStyleSettings> = base?.customSettings
    ?: (PluginHost.current.extensions("com.intellij.codeStyleSettingsProvider", CodeStyleSettingsProvider::class.java)
      .mapNotNull { it.createCustomSettings(this) } + ClangFormatSettings(this))

  val modificationTracker: SimpleModificationTracker = SimpleModificationTracker()

  @JvmField
  var RIGHT_MARGIN: Int = base?.RIGHT_MARGIN ?: 120

  val indentOptions: IndentOptions = base?.indentOptions?.copy() ?: IndentOptions()

  fun <T : CustomCodeStyleSettings> getCustomSettings(type: Class<T>): T =
    type.cast(customSettings.firstOrNull(type::isInstance) ?: error("no custom settings ${type.name}"))

  fun readExternal(element: Element) {
    for (custom in customSettings) element.getChild(custom.tagName)?.let(custom::readExternal)
  }
}

abstract class CustomCodeStyleSettings(val tagName: String, container: CodeStyleSettings) {
  open fun readExternal(element: Element) {}

  open fun writeExternal(element: Element) {}
}

abstract class CodeStyleSettingsProvider {
  open fun createCustomSettings(settings: CodeStyleSettings): CustomCodeStyleSettings? = null
}

/** A named style the code style page can set the settings from (EP com.intellij.predefinedCodeStyle). */
open class PredefinedCodeStyle(val name: String, language: Language) {
  open fun apply(settings: CodeStyleSettings) {}
}

@Service(Service.Level.PROJECT)
class CodeStyleSettingsManager(project: Project) {
  val currentSettings: CodeStyleSettings = CodeStyleSettings().apply {
    project.basePath?.let { Path.of(it, ".idea", "codeStyles", "Project.xml") }?.takeIf(Files::exists)?.let { readExternal(loadElement(it)) }
  }

  fun notifyCodeStyleSettingsChanged(): Unit = PluginHost.show("codeStyle", "settings changed")

  companion object {
    fun getInstance(project: Project): CodeStyleSettingsManager = project.getService(CodeStyleSettingsManager::class.java)
  }
}
