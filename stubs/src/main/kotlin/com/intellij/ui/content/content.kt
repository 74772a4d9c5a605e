// Stand-in of the host platform: the tabs (contents) of a tool window or a debugger layout, and their manager.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.util.UserDataHolderBase
import javax.swing.Icon
import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String) : UserDataHolderBase(), Disposable {
  var icon: Icon? = null
    private set

  fun setCloseable(closeable: Boolean) {}

  fun setIcon(icon: Icon?) {
    this.icon = icon
  }

  override fun dispose() {}
}

/** Holds the contents of one place; the data providers added to it hand on data to their actions. */
class ContentManager : Disposable {
  val contents: MutableList<Content> = mutableListOf()
  val dataProviders: MutableList<UiDataProvider> = mutableListOf()

  fun addUiDataProvider(provider: UiDataProvider) {
    dataProviders += provider
  }

  override fun dispose() {}
}

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}

  fun selectionChanged(event: ContentManagerEvent) {}
}

class ContentManagerEvent(val content: Content, val operation: ContentOperation) {
  enum class ContentOperation { add }
}
