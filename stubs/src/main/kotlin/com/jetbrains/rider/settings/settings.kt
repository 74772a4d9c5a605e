// Stand-in of the engine's settings layer: settings keys, the open settings view, and backend settings written as
// XML options (`<option name="<key path>" value="..." type="Boolean|String|Int"/>`).
package com.jetbrains.rider.settings

import com.jetbrains.rd.ide.model.BooleanValue
import com.jetbrains.rd.ide.model.IntValue
import com.jetbrains.rd.ide.model.KeyPathComponents
import com.jetbrains.rd.ide.model.PredefinedValue
import com.jetbrains.rd.ide.model.StringValue
import com.jetbrains.rider.cpp.configurations.CppCodeStyleSettingsPageIs
import com.jetbrains.rider.model.CppNamingPageContent
import com.jetbrains.rider.model.OptionsPageContentBase
import org.jdom.Element

fun key(path: String): KeyPathComponents = KeyPathComponents(path)

/** The settings view while it is open; the host opens it around what the user does in the settings. */
class SettingsViewModelHost {
  fun requestPage(pageId: String, handler: (OptionsPageContentBase) -> Unit) {
    handler(if (pageId == CppCodeStyleSettingsPageIs.CppNaming.id) CppNamingPageContent() else OptionsPageContentBase())
  }

  companion object {
    @Volatile
    var currentInstance: SettingsViewModelHost? = null
  }
}

object RiderBackendSettingsSerializer {
  /** Writes each setting as an option of [element], replacing an option of the same key. */
  fun writeSettingsToElement(settings: Map<KeyPathComponents, PredefinedValue>, element: Element) {
    for ((key, value) in settings) {
      element.children.filter { it.getAttributeValue("name") == key.path }.forEach(element::removeContent)
      val (type, text) = when (value) {
        is BooleanValue -> "Boolean" to value.value.toString()
        is StringValue -> "String" to value.value
        is IntValue -> "Int" to value.value.toString()
      }
      element.addContent(Element("option").setAttribute("name", key.path).setAttribute("value", text).setAttribute("type", type))
    }
  }

  fun readSettingsFromElement(element: Element): Map<KeyPathComponents, PredefinedValue> = element.children.associate {
    val text = it.getAttributeValue("value").orEmpty()
    key(it.getAttributeValue("name").orEmpty()) to when (it.getAttributeValue("type")) {
      "Boolean" -> BooleanValue(text.toBoolean())
      "Int" -> IntValue(text.toInt())
      else -> StringValue(text)
    }
  }
}
