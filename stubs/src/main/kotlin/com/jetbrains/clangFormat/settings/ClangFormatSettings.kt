// Stand-in of the host's clang-format support: whether clang-format formats the project's code.
package com.jetbrains.clangFormat.settings

import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import org.jdom.Element

class ClangFormatSettings(container: CodeStyleSettings) : CustomCodeStyleSettings("ClangFormatSettings", container) {
  @JvmField
  var ENABLED: Boolean = false

  override fun readExternal(element: Element) {
    ENABLED = element.getAttributeValue("ENABLED").toBoolean()
  }

  override fun writeExternal(element: Element) {
    element.setAttribute("ENABLED", ENABLED.toString())
  }
}
