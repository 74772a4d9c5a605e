// Stand-in of the host platform: the default tool window layout that extensions fill in, one stripe a side.
package com.intellij.toolWindow

interface DefaultToolWindowLayoutExtension {
  fun buildV1Layout(builder: DefaultToolWindowLayoutBuilder)

  fun buildV2Layout(builder: DefaultToolWindowLayoutBuilder)
}

class DefaultToolWindowLayoutBuilder {
  val right = DefaultToolWindowStripeBuilder()
  val bottom = DefaultToolWindowStripeBuilder()

  override fun toString(): String = "right: $right | bottom: $bottom"
}

class DefaultToolWindowStripeBuilder {
  private val ids = mutableListOf<String>()

  fun addOrUpdate(id: String) {
    if (id !in ids) ids += id
  }

  override fun toString(): String = ids.joinToString().ifEmpty { "-" }
}
