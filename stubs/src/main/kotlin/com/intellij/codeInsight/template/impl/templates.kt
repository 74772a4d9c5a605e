// Stand-in of the host platform: live templates, read from the template-set files `<config>/templates/*.xml`
// (`<templateSet group><template name value description toReformat toShortenFQNames><variable name expression
// defaultValue alwaysStopAt/><context><option name="<context id>" value="true"/></context></template></templateSet>`).
package com.intellij.codeInsight.template.impl

import com.intellij.idea.PluginHost
import com.intellij.idea.children
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.nio.file.Files
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.io.path.extension
import kotlin.io.path.listDirectoryEntries

abstract class TemplateContextType(val contextId: String)

class TemplateContext(private val enabledIds: Set<String>) {
  /**
   * Only ids listed directly count here. The platform's TemplateContext also falls back to a
   * context type's base type when its id is not set.
   */
  fun isEnabled(contextType: TemplateContextType): Boolean = contextType.contextId in enabledIds
}

class Variable(val name: String, val expressionString: String, val defaultValueString: String, val isAlwaysStopAt: Boolean)

class TemplateImpl(
  val key: String, val string: String, val groupName: String, val description: String?, val isToReformat: Boolean,
  val isToShortenLongNames: Boolean, val variables: List<Variable>, val templateContext: TemplateContext,
)

@Service(Service.Level.APP)
class TemplateSettings {
  /**
   * This is read once, from the config folder only. The platform also holds bundled templates.
   */
  val templates: Collection<TemplateImpl> by lazy {
    val dir = PluginHost.current.options.dir.resolve("templates")
    if (!Files.isDirectory(dir)) return@lazy emptyList()
    dir.listDirectoryEntries().filter { it.extension == "xml" }.sorted().flatMap { file ->
      val set = Files.newInputStream(file).use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      set.children("template").map { t ->
        fun org.w3c.dom.Element.flag(name: String) = getAttribute(name).toBoolean()
        TemplateImpl(
          t.getAttribute("name"), t.getAttribute("value"), set.getAttribute("group"), t.getAttribute("description").ifEmpty { null },
          t.flag("toReformat"), t.flag("toShortenFQNames"),
          t.children("variable").map { Variable(it.getAttribute("name"), it.getAttribute("expression"), it.getAttribute("defaultValue"), it.flag("alwaysStopAt")) },
          TemplateContext(t.children("context").flatMap { it.children("option") }.filter { it.flag("value") }.map { it.getAttribute("name") }.toSet()),
        )
      }
    }
  }

  companion object {
    fun getInstance(): TemplateSettings = service()
  }
}
