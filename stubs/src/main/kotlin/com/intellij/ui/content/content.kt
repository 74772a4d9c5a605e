// Stand-in of the host platform: the tabs of a tool window.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String)

class ContentManager {
  @Volatile
  var contents: Array<Content> = emptyArray()
    private set

  /** Adds [content], in place of a tab of the same name. */
  @Synchronized
  fun addContent(content: Content) {
    contents = contents.filter { it.displayName != content.displayName }.toTypedArray() + content
  }
}
