/*
 * Adds the tool windows with ids CMake and Meson to the default new-style layout, at the bottom
 * and on the right.
 */
package com.intellij.clion.ide.customization

import com.intellij.toolWindow.DefaultToolWindowLayoutBuilder
import com.intellij.toolWindow.DefaultToolWindowLayoutExtension

class CLionDefaultToolWindowLayoutProvider : DefaultToolWindowLayoutExtension {
  override fun buildV2Layout(builder: DefaultToolWindowLayoutBuilder) {
    builder.bottom.addOrUpdate("CMake")
    builder.right.addOrUpdate("Meson")
  }

  /**
   * The empty body adds nothing to the old-style layout.
   */
  override fun buildV1Layout(builder: DefaultToolWindowLayoutBuilder) {}
}
