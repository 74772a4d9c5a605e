// Stand-in of the host platform: XML files read into and written from `org.jdom` elements, and the store of
// components' states: a `PersistentStateComponent<Element>` with `@State` keeps its state in `<config>/<storage file>`.
package com.intellij.idea

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import org.jdom.Element
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

fun loadElement(path: Path): Element = Files.newInputStream(path).use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement.toJdom()

private fun org.w3c.dom.Element.toJdom(): Element = Element(tagName).also { element ->
  (0 until attributes.length).map { attributes.item(it) }.forEach { element.setAttribute(it.nodeName, it.nodeValue) }
  children().forEach { element.addContent(it.toJdom()) }
}

fun saveElement(element: Element, path: Path) {
  val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
  fun Element.toDom(): org.w3c.dom.Element = document.createElement(name).also { dom ->
    attributes.forEach { dom.setAttribute(it.name, it.value) }
    children.forEach { dom.appendChild(it.toDom()) }
  }
  document.appendChild(element.toDom())
  Files.createDirectories(path.parent)
  TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.INDENT, "yes") }.transform(DOMSource(document), StreamResult(path.toFile()))
}

private fun PluginHost.stateFile(component: Any): Path? =
  component.javaClass.getAnnotation(State::class.java)?.let { options.dir.resolve(it.storages.firstOrNull()?.value ?: "${it.name}.xml") }

/** Loads a created service's kept state. */
@Suppress("UNCHECKED_CAST")
internal fun PluginHost.loadComponentState(component: Any) {
  if (component !is PersistentStateComponent<*>) return
  val file = stateFile(component)?.takeIf(Files::exists) ?: return
  (component as PersistentStateComponent<Element>).loadState(loadElement(file))
}

/** Keeps a service's state when its component closes. */
internal fun PluginHost.saveComponentState(component: Any) {
  if (component !is PersistentStateComponent<*>) return
  // Only Element states are saved, and loading casts to Element; the platform also serializes bean
  // states.
  val state = component.state as? Element ?: return
  saveElement(state, stateFile(component) ?: return)
}
