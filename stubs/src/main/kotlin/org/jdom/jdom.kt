// Stand-in of the JDOM library (the typed form the code calls; the 1.1.3 jar's raw lists don't compile these calls):
// elements with attributes and child elements.
package org.jdom

class Attribute(val name: String, val value: String)

class Element(val name: String) {
  val attributes: MutableList<Attribute> = mutableListOf()
  val children: MutableList<Element> = mutableListOf()

  fun getAttributeValue(name: String): String? = attributes.firstOrNull { it.name == name }?.value

  fun setAttribute(name: String, value: String): Element = also {
    attributes.removeAll { it.name == name }
    attributes += Attribute(name, value)
  }

  fun addContent(child: Element): Element = also { children += child }

  fun removeContent(child: Element): Boolean = children.remove(child)

  fun getChild(name: String): Element? = children.firstOrNull { it.name == name }
}
